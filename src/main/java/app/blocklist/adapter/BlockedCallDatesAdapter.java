/*
 * Binds blocked call entries into RecyclerView rows that each show when one call happened,
 * labelled as now, today, yesterday or a full past date, plus a SIM icon when the device has more
 * than one call-capable account. The constructor fixes the day boundaries, picks one of two date
 * pattern pairs and builds a map from phone account id to a tinted SIM drawable. onBindViewHolder
 * then uses all three for each row. Null items go to the base class's holder, and row backgrounds
 * are recolored through the state drawables of their StateListDrawable.
 */
package app.blocklist.adapter;

import util.AppHelper;
import util.AppUtils;

import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dao.BlockedCallEntry;

import co.caldeto.dialer.R;
import co.caldeto.dialer.activity.BlockedCallDatesActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import strings.StringDecoder;
import model.ListConfig;
import model.ThemeMode;

public class BlockedCallDatesAdapter extends BaseAdapter
{
	/**
	 * Local midnight at construction time and the midnight one day before; bind compares each call
	 * against these, so labels are relative to the day the adapter was built.
	 */
	private Date todayStart;
	private Date yesterdayStart;
	/**
	 * Keyed by PhoneAccountHandle id so bind can look up an entry's accountId; empty when the
	 * permission check below fails.
	 */
	Map<String, Drawable> drawables;
	List<PhoneAccountHandle> accounts;
	/**
	 * Maps an entry to the view currently showing it; bind stores the new view when a recycled row
	 * shows a selected entry.
	 */
	private Map<BlockedCallEntry, View> selected = new HashMap<>();
	/**
	 * Taken lazily from the first bound row's background and then reused as the unselected color
	 * for every row.
	 */
	private Integer defaultTint;
	private int accentColor;

	private DateFormat pastDateFormat;
	private DateFormat todayDateFormat;

	private BlockedCallDatesActivity activity;

	public BlockedCallDatesAdapter(Collection<BlockedCallEntry> list, BlockedCallDatesActivity act)
	{
		// This list shows no ads; items, context, inflater, themeMode and textColorOverride used
		// below are inherited.
		super(list, R.layout.fragment_list_entry_two_lines, R.layout.extra_view_entry_action, false, ListConfig.DEFAULT, act);

		// Zeroing hour, minute, second and millisecond gives local midnight today; subtracting one
		// day of year then gives yesterday's midnight, with Calendar handling rollover, so on
		// January 1 it yields December 31 of the year before.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayStart = c.getTime();
		c.add(Calendar.DAY_OF_YEAR, -1);
		yesterdayStart = c.getTime();

		// The flag picks one of two pattern pairs: the past format is for calls before yesterday,
		// and the today format supplies the time after the day label.
		if(AppUtils.usesFirstTimeFormat())
		{
			pastDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145906416420992240L));
			todayDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145906502320338160L));
		}
		else
		{
			pastDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145906528090141936L));
			todayDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145906622579422448L));
		}

		// mutate() gives each icon its own state, so the color filter below does not tint other
		// users of the same resource.
		Drawable simOne = ContextCompat.getDrawable(context, R.drawable.ic_sim_icon_1).mutate();
		Drawable simTwo = ContextCompat.getDrawable(context, R.drawable.ic_sim_icon_2).mutate();
		Drawable simThree = ContextCompat.getDrawable(context, R.drawable.ic_sim_icon_3).mutate();

		// -1 is opaque white as an ARGB int and stays so when themeMode is neither DARK nor LIGHT;
		// a non-null textColorOverride wins over both theme colors because it is applied last.
		int tint = -1;

		if(ThemeMode.DARK.equals(themeMode))
			tint = ContextCompat.getColor(context, R.color.dark_list_entry_text_color);
		else if(ThemeMode.LIGHT.equals(themeMode))
			tint = ContextCompat.getColor(context, R.color.light_list_entry_text_color);

		if(textColorOverride != null)
			tint = textColorOverride;

		simOne.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		simTwo.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		simThree.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);

		drawables = new HashMap<>();

		// Without this runtime permission the account query is skipped and drawables stays empty,
		// so bind hides every SIM icon.
		if(ContextCompat.checkSelfPermission(context, StringDecoder.decode(-4145906656939160816L)) == PackageManager.PERMISSION_GRANTED)
		{
			TelecomManager telecomManager = (TelecomManager) context.getSystemService(StringDecoder.decode(-4145906811557983472L));

			accounts = telecomManager.getCallCapablePhoneAccounts();

			if(accounts != null)
			{
				for(PhoneAccountHandle phoneAccount: accounts)
				{
					// Positions 0, 1 and 2 get SIM icons one to three; accounts past the third map
					// to null, which bind passes to setImageDrawable, showing no image.
					int index = accounts.indexOf(phoneAccount);
					Drawable drawable = null;

					if(index == 0)
						drawable = simOne;
					else if(index == 1)
						drawable = simTwo;
					else if(index == 2)
						drawable = simThree;

					drawables.put(phoneAccount.getId(), drawable);
				}
			}
		}

		this.activity = act;
		this.accentColor = activity.getResources().getColor(R.color.color_accent);
	}

	static class DateViewHolder extends RecyclerView.ViewHolder
	{
		public View root;
		public ImageView icon;
		public TextView dateText;

		public DateViewHolder(View itemView)
		{
			super(itemView);

			root = itemView;
			icon = itemView.findViewById(R.id.sim_image);
			dateText = itemView.findViewById(R.id.number_text);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// Null items get the base class's view type; every non-null item gets the date-row type,
		// since both remaining returns give the same code.
		if(items.get(position) == null)
			return 345801289;
		else if(items.get(position) instanceof BlockedCallEntry)
			return 446743;

		return 446743;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		super.onBindViewHolder(holder, position);

		if(getItemViewType(position) == 446743)
		{
			BlockedCallEntry entry = (BlockedCallEntry)items.get(position);
			Date time = entry.date;

			DateViewHolder h = (DateViewHolder) holder;

			// Captured once, from the first row bound, before any tint is applied to it.
			if(defaultTint == null)
				defaultTint = getTintColor(h.root);

			TextView textView = h.dateText;
			ImageView icon = h.icon;

			// With zero or one mapped account the icon would tell nothing apart, so it is hidden.
			if(drawables.size() > 1)
				icon.setImageDrawable(drawables.get(entry.accountId));
			else
				icon.setVisibility(View.GONE);

			// Milliseconds since the call: a call 45 seconds ago today gives 45000, under 60000,
			// so the row reads now; one 90 seconds ago reads the today label with the time.
			long diff = new Date().getTime() - time.getTime();

			// after() is strict, so a call at exactly midnight takes the yesterday branch.
			// Older calls use pastDateFormat.
			if(time.after(todayStart))
			{
				if(diff < 60000)
					textView.setText(R.string.general_label_now);
				else
					textView.setText(String.format(StringDecoder.decode(-4145906845917721840L), context.getString(R.string.caller_label_today), todayDateFormat.format(entry.date)));
			}
			else if(time.after(yesterdayStart))
				textView.setText(String.format(StringDecoder.decode(-4145906845917721840L), context.getString(R.string.caller_label_yesterday), todayDateFormat.format(time)));
			else
				textView.setText(pastDateFormat.format(time));

			if(textColorOverride != null)
				textView.setTextColor(textColorOverride);

			// Rebinding a selected entry stores the new view, so later tint changes reach the row
			// that currently shows it.
			if(selected.containsKey(entry))
			{
				selected.put(entry, h.root);
				applyAccentTint(h.root);
			}
			else
				applyDefaultTint(h.root);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// getItemViewType here yields only these two codes, so the default holder below serves as
		// a fallback for any other type passed in.
		if(viewType == 345801289)
			return (BaseViewHolder) super.onCreateViewHolder(parent, viewType);
		else if(viewType == 446743)
		{
			View root = inflater.inflate(R.layout.fragment_list_entry_two_lines, parent, false);
			return new DateViewHolder(root);
		}

		BaseViewHolder holder = createDefaultViewHolder(parent);
		AppHelper.styleViewHolder(holder);

		return holder;
	}

	// Color of the third state of the background, or 0 if it has none.
	public static Integer getTintColor(View rootView)
	{
		if(!(rootView.getBackground() instanceof StateListDrawable))
			return 0;

		StateListDrawable d = (StateListDrawable) rootView.getBackground();
		// The constant state keeps the children in the order the states were declared, so index 2
		// is the third.
		DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) d.getConstantState();
		Drawable[] children = state.getChildren();

		if(children.length < 3)
			return 0;

		Drawable child = children[2];

		if(!(child instanceof ColorDrawable))
			return 0;

		return ((ColorDrawable) child).getColor();
	}

	/**
	 * Recolors the drawable AppHelper returns for state index 3; other background types and a null
	 * state drawable are left untouched, and mutate() keeps the new color from reaching other rows
	 * sharing that drawable state.
	 */
	private void setBackgroundTint(View rootView, int color)
	{
		if(rootView.getBackground() instanceof StateListDrawable)
		{
			StateListDrawable d = (StateListDrawable) rootView.getBackground();
			GradientDrawable gradientDrawable = (GradientDrawable) AppHelper.getStateDrawable(d, 3);

			if(gradientDrawable != null)
			{
				gradientDrawable.mutate();
				gradientDrawable.setColor(color);
			}
		}
	}

	private void applyAccentTint(View rootView)
	{
		setBackgroundTint(rootView, accentColor);
	}

	private void applyDefaultTint(View rootView)
	{
		// defaultTint is unboxed here, so it must already be set; onBindViewHolder sets it before
		// calling this.
		setBackgroundTint(rootView, defaultTint);
	}
}
