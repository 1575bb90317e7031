/*
 * Turns each Item into a list row. The constructor loads three typefaces from the app's assets
 * once. getView inflates the row layout only when no recycled view is passed in, and caches that
 * row's child views in a ViewHolder stored as the view's tag. On every call it then refills the
 * image, title, tag-stripped description, zero-padded day and upper-cased month from the Item at
 * that position.
 */
package br.com.solvovia.brainfeed.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.brainfeed.Aplicacao;
import br.com.solvovia.brainfeed.R;
import br.com.solvovia.brainfeed.model.Item;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<Item>{

    /**
     * Layout id inflated for every new row; the same id is also handed to the ArrayAdapter
     * constructor.
     */
    private int resource;
    Typeface arial;
    Typeface arialItalic;
    Typeface arialBold;

    public ItemAdapter(Context context, int resource, List<Item> objects) {
        super(context, resource, objects);
        this.resource = resource;

        // Fonts are created once per adapter, and every row reuses these three objects instead of
        // loading them again.
        arial = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        arialItalic = Typeface.createFromAsset(context.getAssets(), "fonts/ariali.ttf");
        arialBold = Typeface.createFromAsset(context.getAssets(), "fonts/arialb.ttf");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        ViewHolder holder;

        // A null convertView means there is no row to recycle; fonts are applied only here because
        // a recycled row keeps the ones it already has.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means layout parameters declared on the row's root
            // element are not applied.
            v = vi.inflate(resource, null);

            holder = new ViewHolder();
            holder.item_title = (TextView) v.findViewById(R.id.item_title);
            holder.item_description = (TextView) v.findViewById(R.id.item_description);
            holder.item_img = (ImageView) v.findViewById(R.id.item_img);
            holder.item_date_day = (TextView) v.findViewById(R.id.item_date_day);
            holder.item_date_month = (TextView) v.findViewById(R.id.item_date_month);

            holder.item_title.setTypeface(arialBold);
            holder.item_description.setTypeface(arialItalic);
            holder.item_date_day.setTypeface(arial);
            holder.item_date_month.setTypeface(arial);

            // Storing the holder lets the else branch reuse the child views without repeating the
            // findViewById lookups.
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        Item item = getItem(position);

        // Image Processing
        holder.item_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_defaulticon));
        // The default icon set just above replaces any previous item's picture in a recycled row.
        // The enclosure URL wins over the image list, and if neither qualifies the default icon
        // stays.
        if(item.getEnclosureUrl() != null && !item.getEnclosureUrl().equals(""))              {
            Aplicacao.ImageDownloader.download(item.getEnclosureUrl() ,holder.item_img);
        } else if(item.getUrlImage() != null && !item.getUrlImage().isEmpty() && item.getUrlImage().size() > 0) {
            // Only the first URL is checked, by substring anywhere in it, so "a.jpg?w=1" is
            // downloaded while "a.gif" is not.
            if(item.getUrlImage().get(0).contains("jpg") || item.getUrlImage().get(0).contains("png") || item.getUrlImage().get(0).contains("jpeg")) {
                Aplicacao.ImageDownloader.download(item.getUrlImage().get(0), holder.item_img);
            }
        }

        //Text Processing
        holder.item_title.setText( item.getTitle() );
        String description = "";
        if(item.getDescription()!= null) {
            // Removes each shortest run from "<" to ">", so "<p>Hi <b>you</b></p>" becomes "Hi
            // you".
            description = item.getDescription().replaceAll("<(.*?)>","");
        }
        holder.item_description.setText( description );

        // Date processing
        if(item.getDate() != null) {
            // Pads a one-digit day with a leading zero: 5 becomes "05", while 17 stays "17".
            holder.item_date_day.setText(new StringBuilder().append(String.valueOf(item.getDate().getDate()).length() == 1 ? "0"+ item.getDate().getDate() : item.getDate().getDate()).toString());
            holder.item_date_month.setText( item.getDateMonthString().toUpperCase() );
        } else {
            // Both date fields are cleared explicitly so a recycled row cannot keep the previous
            // item's date.
            holder.item_date_day.setText("");
            holder.item_date_month.setText("");
        }

        return v;
    }

    /**
     * Per-row cache of the five child views, attached to the row as its tag.
     */
    private static class ViewHolder {
        TextView item_title;
        TextView item_description;
        ImageView item_img;
        TextView item_date_day;
        TextView item_date_month;
    }
}
