/*
 * Supplies the rows of a country list, one per CountryModel, each showing the country name and
 * number. The row whose country name equals the selected name gets a check icon and green text,
 * and the first row of each first-letter group gets a letter header. getView calls
 * getPositionForSection, which scans from the top for the first row with a matching first letter,
 * so one header per letter appears only when rows sharing a letter sit next to each other.
 */
package im.ui.view;

import ak.im.module.CountryModel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseAdapter {
    public static class CountryViewHolder {
        public TextView nameText;
        public TextView numberText;
        public TextView catalogText;
        public ImageView chooseIcon;
    }


    private Context context;
    private List<CountryModel> countries;
    private String selectedCountry;

    public CountryListAdapter(Context ctx, List<CountryModel> countryList, String selectCountry) {
        this.context = ctx;
        // A null list becomes an empty one so getCount returns 0; a non-null list is kept as
        // given, not copied.
        if (countryList == null) {
            countries = new ArrayList<>();
        } else {
            countries = countryList;
        }
        selectedCountry = selectCountry;

    }

    /**
     * Widens the first character of the first-letter string to an int so it can be compared with
     * section values, e.g. 'C' gives 67; the string must be non-empty or charAt(0) throws.
     */
    private int getFirstLetter(int position) {
        return countries.get(position).getCountryNameFirstLetter().charAt(0);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Returns the first index whose first letter equals letter, or -1 when none matches; getView
     * runs this scan once for every bound row.
     */
    public int getPositionForSection(int letter) {
        for (int i = 0; i < countries.size(); i++) {
            if (getFirstLetter(i) == letter) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CountryModel country = countries.get(position);
        final CountryViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            viewHolder = new CountryViewHolder();
            convertView = inflater.inflate(LayoutRes2.coogame_country_item, null);
            viewHolder.nameText = convertView.findViewById(ViewIds.country_name);
            viewHolder.numberText = convertView.findViewById(ViewIds.country_number);
            viewHolder.catalogText = convertView.findViewById(ViewIds.country_catalog);
            viewHolder.chooseIcon = convertView.findViewById(ViewIds.choose_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CountryViewHolder) convertView.getTag();
        }
        // Hidden first because a recycled row may still show the icon from an earlier selected
        // country.
        viewHolder.chooseIcon.setVisibility(View.GONE);
        boolean currentIsSelect = country.countryName.equals(selectedCountry);
        if (currentIsSelect) {
            viewHolder.chooseIcon.setVisibility(View.VISIBLE);
        }

        int section = getFirstLetter(position);


        // For rows Algeria, Angola, Benin: Angola at 1 finds index 0 for 'A' and hides its header,
        // while Benin at 2 is its own first match and shows 'B'.
        if (position == getPositionForSection(section)) {
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            viewHolder.catalogText.setText(country.getCountryNameFirstLetter());
        } else {
            viewHolder.catalogText.setVisibility(View.GONE);
        }
        // Both colors are set on every bind so a recycled row never keeps the green of a
        // previously selected country.
        viewHolder.nameText.setTextColor(currentIsSelect ? ContextCompat.getColor(context,ColorRes2.main_green) : Color.parseColor("#33383D"));

        viewHolder.numberText.setTextColor(ContextCompat.getColor(context,currentIsSelect ? ColorRes2.main_green : ColorRes2.bonchat_txt_gray));

        viewHolder.nameText.setText(country.getCountryName());
        viewHolder.numberText.setText(country.getCountryNumber());

        return convertView;
    }
}
