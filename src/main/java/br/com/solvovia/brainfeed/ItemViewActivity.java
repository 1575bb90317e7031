/*
 * Shows one item from a list passed in intent extras (an index, the list and an optional decorator
 * template). It fills the header views and renders the item body in a WebView. The up and down
 * buttons open a new instance of this activity at the neighbouring index, with the same list and
 * template, and finish the current one. Share, up and down act only after the application's
 * connectivity check passes.
 */
package br.com.solvovia.brainfeed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.solvovia.brainfeed.model.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemViewActivity extends BaseActivity {

	private WebView webView;

	private TextView title;
	private TextView date;
	private TextView category;

	private ImageButton btn_up;
	private ImageButton btn_down;
	private ImageButton btn_share;
	private ImageButton btn_back;
	private Integer index;
	private List<Item> itemList;
	private String decorator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.item_view);
		
		Bundle extras = getIntent().getExtras();
		// The index key gates reading all three extras; without it, index stays null and the error
		// dialog below is shown.
		if(extras != null && extras.get("index") != null) {
			this.index = extras.getInt("index");
			this.itemList = (ArrayList<Item>)extras.get("list");
			this.decorator = extras.getString("decorator");
		}
		
		if(this.index == null || this.itemList == null) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Falha");
			alertDialog.setMessage("Post não encontrado.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			alertDialog.show();
			// The activity finishes when the dialog's OK is tapped, and the return skips all
			// remaining setup.
			return;
		}
		
		// Precondition: index must lie within the list bounds.
		final Item item = this.itemList.get(this.index);

		this.title = (TextView) this.findViewById(R.id.title);
		this.date = (TextView) this.findViewById(R.id.date);
		this.category = (TextView) this.findViewById(R.id.category);

		this.title.setText(item.getTitle());
		this.date.setText(item.getDateString());
		// Only the first category is shown; a null or empty category list leaves the view's layout
		// text unchanged.
		if(item.getCategory() != null && item.getCategory().size() > 0)
			this.category.setText(item.getCategory().get(0));

		// Back
		this.btn_back = (ImageButton) this.findViewById(R.id.control_feed)
				.findViewById(R.id.btn_back);
		this.btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Up / Down
		this.btn_up = (ImageButton) this.findViewById(R.id.control_feed)
				.findViewById(R.id.btn_up);
		this.btn_down = (ImageButton) this.findViewById(R.id.control_feed)
				.findViewById(R.id.btn_down);
		
		//Setando a visilibidade dos botoes para os casos de início e fim das notícias
		if (this.index == (this.itemList.size() - 1)) {
			this.btn_down.setVisibility(View.INVISIBLE);
		}

		if (this.index == 0) {
			this.btn_up.setVisibility(View.INVISIBLE);
		}
		

		this.btn_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (internetConnection()) {
					Intent intent = new Intent(ItemViewActivity.this, ItemViewActivity.class);
					intent.putExtra("index", index - 1);
					intent.putExtra("list", (ArrayList<Item>) itemList);
					intent.putExtra("decorator", decorator);
					// Finishing after starting the replacement keeps a single item screen on the
					// back stack, so back returns to the screen that opened the first item.
					startActivity(intent);
					finish();
				}
			}
		});

		this.btn_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (internetConnection()) {
					Intent intent = new Intent(ItemViewActivity.this, ItemViewActivity.class);
					intent.putExtra("index", index + 1);
					intent.putExtra("list", (ArrayList<Item>) itemList);
					intent.putExtra("decorator", decorator);
					startActivity(intent);
					finish();
				}
			}
		});

		this.btn_share = (ImageButton) this.findViewById(R.id.control_feed)
				.findViewById(R.id.btn_share);

		this.btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (internetConnection()) {
					// The shared text is the app name, " - ", the item title, a space and the item
					// URL.
					String shareBody = getResources().getString(R.string.app_name) + " - " + item.getTitle() + " " + item.getUrl();
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, "Compartilhe essa noticia"));
				}
			}
		});

		this.webView = (WebView) this.findViewById(R.id.webview);
		this.webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are handed to an app that handles the URL and MIME type, instead of
				// being fetched by the WebView.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				startActivity(i);
			}
		});

		// This placeholder text remains only when item is null.
		String data = "Nenhuma noticia foi selecionada!";
		// Both branches strip fixed pixel sizes from the body: attributes such as width="600" or
		// height="400" are removed, as are style entries such as width:600px or width: 600px.
		if (item != null) {
			// A non-empty decorator is used as a template whose %TITLE% and %BODY% markers are
			// replaced; otherwise a built-in HTML page wraps the title and body.
			if (this.decorator != null && !this.decorator.equals(""))
				data = this.decorator
						.replace("%TITLE%", item.getTitle())
						.replace("%BODY%", 
								item.getText().replaceAll("width=\"([0-9]+)\"", "").replaceAll("height=\"([0-9]+)\"","")
								.replaceAll("width:(( [0-9]|[0-9])+px)", "").replaceAll("height:(( [0-9]|[0-9])+px)", "")
								);
			else
				data = "<!DOCTYPE html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><title>"
						+ item.getTitle()
						+ "</title><style> \tbody { width: 95%; font-size: 16px; font-face: arial; text-align: center; color: #929499; } \tp { text-align: justify; margin: 1px auto !important; text-indent: 0 !important;} </style></head><body>  "
						+ item.getText().replaceAll("width=\"([0-9]+)\"", "").replaceAll("height=\"([0-9]+)\"","")
						.replaceAll("width:(( [0-9]|[0-9])+px)", "").replaceAll("height:(( [0-9]|[0-9])+px)", "")
					+ "</body></html>";
		}
		// Loads the composed HTML as UTF-8 text with no base URL.
		this.webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", "");
	}

	//Verifica se a conexão está ativa
	private boolean internetConnection() {
		// Delegates to the application's check and passes this activity, so the offline dialog is
		// shown over this screen.
		return getAplicacao().internetConnection(this);
	}
}
