/*
 * A tab button laid out from tab_indicator that shows either the "more" entry or a module's name
 * and icon. Every constructor ends in inflateTabButton, which inflates the layout, fills the title
 * and icon through initTabButton, and installs an internal listener as the view's click and focus
 * handler. Listeners set later by callers are also stored in that internal listener, which reports
 * clicks against the indicator itself. Focus changes are mirrored into the selected state.
 */
package br.com.solvovia.brainfeed.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.solvovia.brainfeed.Aplicacao;
import br.com.solvovia.brainfeed.R;
import br.com.solvovia.brainfeed.model.Module;

import java.lang.reflect.Field;

public class TabIndicator extends RelativeLayout {
	
	private TextView title;
	private ImageView icon;
	/**
	 * The "more" constructor sets -1, the module constructor sets the given position, and a button
	 * inflated from XML leaves it null.
	 */
	private Integer index;
	private Boolean moreOption;
	
	private Module module;
	
	/**
	 * Field initialisers run before the constructor bodies, so this is already set when they call
	 * inflateTabButton.
	 */
	private final InternalListener listenerAdapter = new InternalListener();
	
	public TabIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateTabButton();
	}

	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateTabButton();
	}
	
	public TabIndicator(Context context, Boolean moreOption) {
		super(context);
		this.moreOption = moreOption;
		index = -1;
		inflateTabButton(); 
	}
	
	public TabIndicator(Context context, Integer index, Module module) {
		super(context);
		this.index = index;
		this.module = module;
		this.moreOption = false;
		inflateTabButton(); 
	}
	
	public void inflateTabButton(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tab_indicator, this);

        title = (TextView) findViewById(R.id.title);
        // The title starts empty; initTabButton replaces it only for the "more" button or a button
        // with a module.
        title.setText("");
        icon = (ImageView) findViewById(R.id.icon);
        initTabButton();
      
        
        setFocusable(true);
        // super is called so that the internal listener itself becomes the view's listener. The
        // overridden setter would store the adapter inside itself, and a click would then forward
        // to itself without end.
        super.setOnClickListener(listenerAdapter);
        setClickable(true);
        super.setOnFocusChangeListener(listenerAdapter);
	}

	public void initTabButton() {
		
		// The module is read only when this is not the "more" button and one was given; a button
		// inflated from XML has neither and keeps the layout's title and icon.
		if(Boolean.TRUE.equals(moreOption)){
			title.setText("Mais...");
			icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_more));
		} else if (module != null) {
			title.setText(module.getName());
			if (module.getIconURL() != null && module.getIconURL().contains("http")) {
				// The icon is cleared, and the download, off the UI thread, sets it unless it fails.
				icon.setImageBitmap(null);
				Aplicacao.ImageDownloader.download(module.getIconURL(), icon);
			} else if (module.getIconURL() != null && !module.getIconURL().trim().equals("")) {
				// A non-blank name without "http" names a bundled drawable, for example "news.png"
				// becomes "news". getIconId looks it up and falls back to the launcher icon.
				icon.setImageDrawable(getContext().getResources().getDrawable(getIconId(module.getIconURL().replace(".png", ""))));
			}
		}
	}
	
    @Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    	    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    	    // Selected follows focus, so selected-state drawables also mark the focused tab.
    	    setSelected(gainFocus);
    }

    private class InternalListener implements OnClickListener, OnFocusChangeListener {
    	private View.OnClickListener clickListener = null;
    	private View.OnFocusChangeListener focusListener = null;
    	public void setOnClickListener(View.OnClickListener newListener) {
    	    clickListener = newListener;
    	}
    	public void setOnFocusChangeListener(View.OnFocusChangeListener newListener) {
    	    focusListener = newListener;
    	}
        public void onClick(View v) {
            // The indicator is always passed as the clicked view, whatever view reached this
            // method.
            if (clickListener != null)
                clickListener.onClick(TabIndicator.this);
        }
        public void onFocusChange(View v, boolean gainFocus) {
            if (focusListener != null)
                focusListener.onFocusChange(v, gainFocus);            
        }
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener newListener) {
        // The caller's listener becomes the view's own listener and is also kept in the adapter.
        super.setOnClickListener(newListener);
        listenerAdapter.setOnClickListener(newListener);
    }
    
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener newListener) {
        super.setOnFocusChangeListener(newListener);
        listenerAdapter.setOnFocusChangeListener(newListener);
    }

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public ImageView getIcon() {
		return icon;
	}

	public void setIcon(ImageView icon) {
		this.icon = icon;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public Module getModule() {
		return module;
	}
	
	/**
	 * Reads the public static field of that name from R.drawable by reflection; getInt(null) works
	 * because the field is static. The name must match exactly, and any lookup failure returns the
	 * launcher icon.
	 */
	public int getIconId(String imgName) {
		try {
			Field idField = R.drawable.class.getField(imgName);
			return idField.getInt(null);
		} catch (NoSuchFieldException e) {
			return R.drawable.ic_launcher;
		} catch (IllegalArgumentException e) {
			return R.drawable.ic_launcher;
		} catch (IllegalAccessException e) {
			return R.drawable.ic_launcher;
		}
	}
}
