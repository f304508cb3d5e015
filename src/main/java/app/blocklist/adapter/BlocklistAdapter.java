/*
 * Shows blocked call entries as RecyclerView rows with name, number, call date and SIM icon, and
 * lets the user pick rows for deletion or for two per-number actions. A tap opens the per-number
 * date list unless selection is active; a long-press, or any tap while selecting, toggles an entry
 * in selected, which drives row tinting, the count and the buttons shown by the activity. The
 * activity calls addSelected, moveSelected and deleteSelected for those buttons; delete goes
 * through a confirmation dialog, then removes entries from the store and the list and leaves
 * selection mode.
 */
package app.blocklist.adapter;

import util.AppHelper;
import util.AppUtils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dao.BlockedCallEntry;
import app.store.Sweeper;

import co.caldeto.dialer.R;
import co.caldeto.dialer.activity.BlockedCallDatesActivity;
import co.caldeto.dialer.activity.BlocklistActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import strings.StringDecoder;
import settings.AppSettings;
import task.Task;
import model.ListConfig;
import model.SelectionEvent;
import model.ThemeMode;

public class BlocklistAdapter extends BaseAdapter
{
	private Date todayStart;
	private Date yesterdayStart;
	Map<String, Drawable> drawables;
	List<PhoneAccountHandle> accounts;
	/**
	 * Its keys are the selection; toggleSelection, bind and clearSelection keep each value the row
	 * view currently showing that entry, so its background can be reset.
	 */
	private Map<BlockedCallEntry, View> selected = new HashMap<>();
	private Integer defaultTint;
	private int highlightColor;
	/**
	 * True from the first toggle until clearSelection; it switches a plain tap from opening the
	 * dates screen to toggling selection.
	 */
	private boolean inSelectionMode;

	/**
	 * Both field initializers run after the BaseAdapter constructor returns and before the body
	 * below, so the tint choice there can read them.
	 */
	ThemeMode listMode = AppSettings.getThemeMode();
	private Integer textColor = AppHelper.getCustomTextColor();

	private DateFormat pastDateFormat;
	private DateFormat todayDateFormat;

	private BlocklistActivity activity;

	public BlocklistAdapter(Collection<BlockedCallEntry> list, boolean showAds, BlocklistActivity activity)
	{
		super(list, R.layout.fragment_list_entry_details, R.layout.extra_view_entry_action, showAds, ListConfig.DEFAULT, activity);

		// Local midnight today and one day earlier, computed once; Calendar handles month and year
		// rollover.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayStart = c.getTime();
		c.add(Calendar.DAY_OF_YEAR, -1);
		yesterdayStart = c.getTime();

		if(AppUtils.usesFirstTimeFormat())
		{
			pastDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145904951837144304L));
			todayDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145905024851588336L));
		}
		else
		{
			pastDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145905050621392112L));
			todayDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145905132225770736L));
		}

		this.activity = activity;
		// Used for selected rows and, in resetBackground, for the first two states.
		this.highlightColor = AppHelper.getHighlightColor(AppSettings.getColorTheme());
		AppSettings.getColorTheme().getName();
		Drawable simOne = ContextCompat.getDrawable(context, R.drawable.ic_sim_icon_1).mutate();
		Drawable simTwo = ContextCompat.getDrawable(context, R.drawable.ic_sim_icon_2).mutate();
		Drawable simThree = ContextCompat.getDrawable(context, R.drawable.ic_sim_icon_3).mutate();

		int tint = -1;

		// A custom text color takes precedence; otherwise the theme picks the icon tint, and -1
		// (opaque white) remains for any other theme mode.
		if(textColor != null)
			tint = textColor;
		else if(ThemeMode.DARK.equals(listMode))
			tint = ContextCompat.getColor(context, R.color.dark_list_entry_text_color);
		else if(ThemeMode.LIGHT.equals(listMode))
			tint = ContextCompat.getColor(context, R.color.light_list_entry_text_color);

		simOne.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		simTwo.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		simThree.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);

		drawables = new HashMap<>();

		// Without this runtime permission drawables stays empty and bind hides every SIM icon.
		if(ContextCompat.checkSelfPermission(context, StringDecoder.decode(-4145905166585509104L)) == PackageManager.PERMISSION_GRANTED)
		{
			TelecomManager telecomManager = (TelecomManager) context.getSystemService(StringDecoder.decode(-4145905321204331760L));

			accounts = telecomManager.getCallCapablePhoneAccounts();

			if(accounts != null)
			{
				for(PhoneAccountHandle phoneAccount: accounts)
				{
					// Positions 0 to 2 get SIM icons one to three, and later accounts map to null.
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
	}

	static class BlocklistViewHolder extends RecyclerView.ViewHolder
	{
		public View root;
		public TextView nameText;
		public ImageView icon;
		public TextView numberText;
		public TextView dateText;

		public BlocklistViewHolder(View itemView)
		{
			super(itemView);

			root = itemView;
			nameText = itemView.findViewById(R.id.name);
			icon = itemView.findViewById(R.id.sim_image);
			numberText = itemView.findViewById(R.id.number);
			dateText = itemView.findViewById(R.id.number_text);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// Null items use the base class's type; every other item gets the entry-row type.
		if(items.get(position) == null)
			return 345801289;
		else if(items.get(position) instanceof BlockedCallEntry)
			return 446743;

		return 446743;
	}

	/**
	 * Toggles one entry; removing the last entry calls clearSelection, which leaves selection
	 * mode, so setCountText below then reports 0.
	 */
	private void toggleSelection(final View root, final BlockedCallEntry entry)
	{
		if(!inSelectionMode)
			enterSelectionMode();

		if(selected.containsKey(entry))
		{
			selected.remove(entry);
			resetBackground(root);
			showActions();

			if(selected.isEmpty())
				clearSelection();
		}
		else
		{
			selected.put(entry, root);
			tintSelected(root);
			showActions();
		}

		activity.setCountText(selected.size());
	}

	/**
	 * DELETE works on any number of entries; ADD and MOVE appear only at exactly one because
	 * addSelected and moveSelected act on the first key alone, so two selected entries give just
	 * DELETE.
	 */
	private void showActions()
	{
		Collection<SelectionEvent> list = new ArrayList<>();

		list.add(SelectionEvent.DELETE);

		if(selected.size() == 1)
		{
			list.add(SelectionEvent.ADD);
			list.add(SelectionEvent.MOVE);
		}

		activity.updateButtons(list);
	}

	private void enterSelectionMode()
	{
		activity.showNormalMode();
		inSelectionMode = true;
	}

	public void clearSelection()
	{
		// Backgrounds are reset before the map is cleared because the views to reset come from it.
		for(BlockedCallEntry entry: selected.keySet())
			resetBackground(selected.get(entry));

		selected.clear();
		activity.hideAllViews();
		inSelectionMode = false;
	}
	private void tintBackground(View rootView, int color)
	{
		if(rootView.getBackground() instanceof StateListDrawable)
		{
			StateListDrawable d = (StateListDrawable) rootView.getBackground();

			// mutate() keeps the new color on this row's drawable instead of every row sharing the
			// same state.
			GradientDrawable gradientDrawable = (GradientDrawable) AppHelper.getStateDrawable(d, 3);

			if(gradientDrawable != null)
			{
				gradientDrawable.mutate();
				gradientDrawable.setColor(color);
			}
		}
	}

	private void tintSelected(View rootView)
	{
		tintBackground(rootView, highlightColor);
	}

	// States 0 and 1 take the accent color, state 3 the default tint.
	private void resetBackground(View rootView)
	{
		// Unlike tintBackground, this expects a StateListDrawable with GradientDrawable children
		// at states 0, 1 and 3.
		StateListDrawable d = (StateListDrawable) rootView.getBackground();

		GradientDrawable pDrawable = (GradientDrawable) AppHelper.getStateDrawable(d, 0);
		pDrawable.mutate();

		GradientDrawable gDrawable = (GradientDrawable) AppHelper.getStateDrawable(d, 1);
		gDrawable.mutate();

		GradientDrawable rDrawable = (GradientDrawable) AppHelper.getStateDrawable(d, 3);
		rDrawable.mutate();
		pDrawable.setColor(highlightColor);
		gDrawable.setColor(highlightColor);
		// defaultTint is unboxed here, so it must be set; onBindViewHolder sets it before its
		// first call, and clearSelection and toggleSelection reach only views that were bound.
		rDrawable.setColor(defaultTint);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		super.onBindViewHolder(holder, position);

		if(getItemViewType(position) == 446743)
		{
			final BlockedCallEntry entry = (BlockedCallEntry) items.get(position);

			// The count is fetched from Sweeper once per entry object and cached on it, so later
			// binds skip the lookup.
			if(entry.callCount == null)
				entry.callCount = Sweeper.getInstance().getBlockedCallCount(entry.number);

			final BlocklistViewHolder h = (BlocklistViewHolder) holder;

			if(defaultTint == null)
				defaultTint = BaseAdapter.getBackgroundColor(h.root);

			TextView nameText = h.nameText;
			TextView numberText = h.numberText;
			TextView dateText = h.dateText;
			ImageView icon = h.icon;

			// An entry with more than one blocked call shows the count with its name, using a
			// decoded fallback string when the name is null; a single call shows the name alone.
			if(entry.callCount > 1)
				nameText.setText(String.format(StringDecoder.decode(-4145905355564070128L), entry.callCount, entry.name == null ? StringDecoder.decode(-4145905389923808496L) : entry.name));
			else
				nameText.setText(entry.name);

			numberText.setText(entry.number);
			// AppHelper.showDate fills the date text from the same day boundaries and formats.
			AppHelper.showDate(entry.date, todayStart, yesterdayStart, dateText, pastDateFormat, todayDateFormat);

			if(drawables.size() > 1)
				icon.setImageDrawable(drawables.get(entry.accountId));
			else
				icon.setVisibility(View.GONE);

			if(textColor != null)
			{
				nameText.setTextColor(textColor);
				numberText.setTextColor(textColor);
				// The date keeps the hue and value of the custom color with saturation scaled by
				// 0.618, so a saturation of 0.8 becomes about 0.49 and the date reads paler than
				// name and number.
				float[] colorHsv = AppUtils.toHsv(textColor);
				colorHsv[1] *= 0.618f;
				dateText.setTextColor(Color.HSVToColor(colorHsv));
			}

			// Listeners are set again on every bind and capture this position's entry, so a
			// recycled row never acts on the entry it showed before.
			h.root.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(inSelectionMode)
						toggleSelection(h.root, entry);
					else
					{
						// Opens the dates screen for this entry's id; startActivityForResult with
						// this request code sends the result back to the list activity.
						Intent callDates = new Intent(context, BlockedCallDatesActivity.class);
						callDates.putExtra(StringDecoder.decode(-4145907846645101808L), entry.id);
						activity.startActivityForResult(callDates, 34467566);
					}
				}
			});

			h.root.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					// Returning true consumes the long-press, so no tap follows it; view is the
					// row root the listener is set on.
					toggleSelection(view, entry);

					return true;
				}
			});

			// A recycled row showing a selected entry gets the highlight and becomes that entry's
			// stored view; every other row is reset to the unselected colors.
			if(selected.containsKey(entry))
			{
				selected.put(entry, h.root);
				tintSelected(h.root);
			}
			else
				resetBackground(h.root);
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if(viewType == 345801289)
		{
			BaseViewHolder holder = (BaseViewHolder)super.onCreateViewHolder(parent, viewType);

			// The dark background treatment applies only in DARK mode and only when the layout
			// background is a StateListDrawable.
			if(ThemeMode.DARK.equals(listMode) && holder.layout.getBackground() instanceof StateListDrawable)
					AppHelper.applyDarkBackground(((StateListDrawable)holder.layout.getBackground()));

			if(textColor != null)
			{
				TextView nameText = holder.titleText;
				TextView dateText = holder.subtitleText;
				TextView numberText = holder.detailText;

				nameText.setTextColor(textColor);
				dateText.setTextColor(textColor);
				// The detail text is desaturated the same way as the date in entry rows.
				float[] colorHsv = AppUtils.toHsv(textColor);
				colorHsv[1] *= 0.618f;
				numberText.setTextColor(Color.HSVToColor(colorHsv));
			}

			return holder;
		}
		else if(viewType == 446743)
		{
			View root = inflater.inflate(R.layout.fragment_list_entry_details, parent, false);

			return new BlocklistViewHolder(root);
		}

		BaseViewHolder holder = createDefaultViewHolder(parent);
		AppHelper.styleViewHolder(holder);

		return holder;
	}

	public void addSelected()
	{
		// Takes the first key, which is the only one whenever ADD is offered; with nothing
		// selected next() throws NoSuchElementException.
		BlockedCallEntry entry = selected.keySet().iterator().next();
		openNumber(entry);
	}

	public void moveSelected()
	{
		BlockedCallEntry entry = selected.keySet().iterator().next();
		openNumberAlternate(entry);
	}

	private void openNumber(BlockedCallEntry entry)
	{
		Intent callIntent = new Intent(StringDecoder.decode(-4145905394218775792L));
		// stripSeparators drops visual separators from the number before it is appended to the
		// decoded URI prefix.
		callIntent.setData(Uri.parse(StringDecoder.decode(-4145905510182892784L) + PhoneNumberUtils.stripSeparators(entry.number)));
		context.startActivity(callIntent);
	}

	private void openNumberAlternate(BlockedCallEntry entry)
	{
		// Same shape as openNumber, with a different decoded action and URI prefix.
		Intent callIntent = new Intent(StringDecoder.decode(-4145905531657729264L));
		callIntent.setData(Uri.parse(StringDecoder.decode(-4145905647621846256L) + PhoneNumberUtils.stripSeparators(entry.number)));
		context.startActivity(callIntent);
	}

	public void deleteSelected()
	{
		// The task is handed to the confirmation dialog instead of running now; store deletion and
		// list removal both read selected, so they must run before clearSelection empties it.
		Task confirm = new Task()
		{
			@Override
			public void run()
			{
				Sweeper.getInstance().delete(selected.keySet());
				removeItems(selected.keySet());
				clearSelection();
				AppUtils.showToast(R.string.toast_numbers_deleted);
			}
		};

		AppUtils.showConfirmDialog(R.string.title_dialog_delete_numbers, R.string.message_dialog_delete_numbers, confirm, context);
	}

	public boolean isSelectionMode()
	{
		return inSelectionMode;
	}
}
