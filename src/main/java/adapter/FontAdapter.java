/*
 * Shows a radio list of fonts from a map of names to families. The map's entries are copied into a
 * list in its iteration order, which fixes each row's position. Binding draws each name in its own
 * family with the theme's text colour and checks the row whose family equals selectedFont. A tap
 * updates selectedFont, redraws all rows so that only one stays checked, then reports the family.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import callback.ValueCallback;
import co.caldeto.dialer.R;
import model.ThemeMode;

/**
 * The font list of FontActivity: each font's name drawn in that font, the chosen one checked.
 * A tap checks the row and hands its font family (null for the default font) to the callback.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {

    private final List<Map.Entry<String, String>> fonts;
    private final ValueCallback<String> onPick;
    private final LayoutInflater inflater;
    private final int textColor;
    private String selectedFont;

    public FontAdapter(LinkedHashMap<String, String> fonts, ValueCallback<String> onPick, String selectedFont,
                       ThemeMode themeMode, Context context) {
        // Copied once, so later changes to the map do not reach the list.
        this.fonts = new ArrayList<>(fonts.entrySet());
        this.onPick = onPick;
        this.selectedFont = selectedFont;
        this.inflater = LayoutInflater.from(context);
        // Only ThemeMode.DARK picks the dark text colour; any other mode, null included, gets the
        // light one.
        this.textColor = ContextCompat.getColor(context,
                ThemeMode.DARK.equals(themeMode) ? R.color.text_dark : R.color.text_light);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.font_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final String family = fonts.get(position).getValue();
        holder.name.setText(fonts.get(position).getKey());
        // A null family means the default font; any other family goes through Typeface.create.
        holder.name.setTypeface(family == null ? Typeface.DEFAULT : Typeface.create(family, Typeface.NORMAL));
        holder.name.setTextColor(textColor);
        // Objects.equals lets a null family match a null selectedFont, so the default font's row
        // is checked when no other font was chosen.
        holder.check.setChecked(Objects.equals(family, selectedFont));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedFont = family;
                // Rebinding every row is what unchecks the previous choice.
                notifyDataSetChanged();
                onPick.onValue(family);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final RadioButton check;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.font_name);
            check = view.findViewById(R.id.font_check);
        }
    }
}
