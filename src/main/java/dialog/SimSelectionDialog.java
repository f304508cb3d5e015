/*
 * Lets the user pick which SIM places a call to a number, and can save that choice as a rule keyed
 * by the normalised number. onCreate pairs each active subscription with the call-capable account
 * whose id matches it. It then builds one radio row per SIM slot in slot order, preselects the row
 * whose account id equals currentAccountId, and sizes the list to fit its children. Each row's
 * AccountRowClickListener updates the shared selectedAccount field, which the confirm button
 * reads. Confirm either saves a SimRule and dials through AppHelper.call, or dials with the chosen
 * account; it then dismisses and runs onConfirm.
 */
package dialog;

import co.caldeto.dialer.R;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import customview.DividerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import strings.StringDecoder;
import dao.SimRule;
import model.ColorTheme;
import model.ThemeMode;
import settings.AppSettings;
import app.store.Indexer;
import task.Task;
import util.AppHelper;
import util.AppUtils;

public class SimSelectionDialog extends BaseDialog {

    /**
     * The account chosen so far. It stays null until a row is tapped unless a row matched
     * currentAccountId, and confirm refuses to proceed while it is null.
     */
    PhoneAccountHandle selectedAccount;
    LinearLayout accountList;
    CheckBox alwaysUseCheckBox;
    /**
     * Maps a slot index (0, 1 or 2) to its tinted SIM icon. A slot with no entry gets a row with a
     * null image.
     */
    Map iconMap;
    Button confirmButton;
    Button cancelButton;
    Activity activity;
    TextView titleView;
    String normalizedNumber;
    String formattedNumber;
    String currentAccountId;
    Runnable onConfirm;
    Runnable onCancel;


    public SimSelectionDialog(String number, String currentAccountId, Runnable onConfirm, Runnable onCancel, Activity activity) {
        super(activity);
        this.currentAccountId = currentAccountId;
        // formattedNumber is the number used for dialling, while normalizedNumber is the normalised
        // form used as the saved rule's key.
        this.formattedNumber = AppUtils.formatNumber(number);
        this.normalizedNumber = AppUtils.normalize(number);
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.activity = activity;
    }

    @Override
    protected void bindViews() {
        titleView = findViewById(R.id.tv_title);
        accountList = findViewById(R.id.ll_account_list);
        alwaysUseCheckBox = findViewById(R.id.cb_always_use);
        confirmButton = findViewById(R.id.bt_ok);
        cancelButton = findViewById(R.id.bt_cancel);
    }

    /**
     * One instance per row, shared by the row view and its radio. rows is the single list that
     * every listener holds, so by click time it contains every radio that was built.
     */
    private class AccountRowClickListener implements View.OnClickListener {
        private final List rows;
        private final RadioButton radio;
        private final Map accounts;
        private final Integer slot;

        AccountRowClickListener(List rows, RadioButton radio, Map accounts, Integer slot) {
            this.rows = rows;
            this.radio = radio;
            this.accounts = accounts;
            this.slot = slot;
        }

        @Override
        public void onClick(View v) {
            // The selection change runs as a Task through AppUtils.runTask rather than directly
            // inside the click.
            AppUtils.runTask(new AccountSelectAction(this));
        }

        class AccountSelectAction implements Task {
            private final AccountRowClickListener listener;

            AccountSelectAction(AccountRowClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // Unchecks every row's radio first so that only the tapped row stays checked.
                for (RadioButton button : (List<RadioButton>) listener.rows) {
                    button.setChecked(false);
                }

                listener.radio.setChecked(true);

                // accounts maps each slot index shown to the call-capable account of its SIM.
                selectedAccount = (PhoneAccountHandle) listener.accounts.get(listener.slot);
            }
        }
    }

    /**
     * Sets the list's height to its vertical padding plus, for each child, the icon's natural
     * height (measure(0, 0) uses unspecified specs) and that row's padding. A child without an
     * iv_icon view is treated as a divider, forced to 1 dp and counted at that height. For
     * example, two rows with 24 px icons and 16 px padding, plus a 3 px divider, give 2*(24+16)+3
     * = 83 px.
     */
    public void fitListHeight(LinearLayout list) {
        int height = list.getPaddingTop() + list.getPaddingBottom();

        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);

            ImageView icon = row.findViewById(R.id.iv_icon);

            if (icon != null) {
                icon.measure(0, 0);
                int actualHeight = icon.getMeasuredHeight() + row.getPaddingTop() + row.getPaddingBottom();
                height += actualHeight;
            } else {
                // Only divider
                row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(1f, row.getContext())));
                height += row.getLayoutParams().height;
            }
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height;
        list.setLayoutParams(params);
        list.requestLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, R.layout.dialog_sim_selection);

        titleView.setText(R.string.dialog_choose_sim);

        // Both stay -1 when themeMode, the field read from BaseDialog, is neither DARK nor LIGHT.
        int textColor = -1;
        int iconColor = -1;

        if (ThemeMode.DARK.equals(themeMode)) {
            iconColor = ContextCompat.getColor(getContext(), R.color.icon_light_theme);
            textColor = ContextCompat.getColor(getContext(), R.color.text_dark_theme);
        } else if (ThemeMode.LIGHT.equals(themeMode)) {
            iconColor = ContextCompat.getColor(getContext(), R.color.icon_dark_theme);
            textColor = ContextCompat.getColor(getContext(), R.color.text_light_theme);
        }

        // Icons exist only for slot indices 0, 1 and 2.
        iconMap = new HashMap();

        iconMap.put(0, ContextCompat.getDrawable(getContext(), R.drawable.ic_sim1_colour));
        iconMap.put(1, ContextCompat.getDrawable(getContext(), R.drawable.ic_sim2_colour));
        iconMap.put(2, ContextCompat.getDrawable(getContext(), R.drawable.ic_sim3_colour));

        // All icons get the same theme-dependent tint.
        for (Drawable icon : (Collection<Drawable>) iconMap.values()) {
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }

        confirmButton.setTextColor(textColor);
        cancelButton.setTextColor(textColor);

        TelecomManager telecomManager = (TelecomManager) getContext().getSystemService(StringDecoder.decode(-4145960563073692912L));
        SubscriptionManager subscriptionManager = (SubscriptionManager) getContext().getSystemService(StringDecoder.decode(-4145960597433431280L));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(StringDecoder.decode(-4145960730577417456L));

        List<PhoneAccountHandle> accounts = telecomManager.getCallCapablePhoneAccounts();
        // A null subscription list is treated as empty in the loop below, which gives a dialog
        // with no rows.
        List<SubscriptionInfo> cards = subscriptionManager.getActiveSubscriptionInfoList();

        // A TreeMap keeps the rows ordered by SIM slot index.
        Map slots = new TreeMap();

        // Only SIMs with a call-capable account get a row. A SIM account's id is its subscription id
        // (its ICC id on older releases).
        Map<Integer, PhoneAccountHandle> slotAccounts = new HashMap<>();

        for (SubscriptionInfo card : cards != null ? cards : new ArrayList<SubscriptionInfo>()) {
            for (PhoneAccountHandle account : accounts) {
                // An account matches a SIM when its id equals either the subscription id or the
                // ICC id. If several accounts match one slot, the last one wins. The label is the
                // display name with the decoded suffix appended.
                if (account.getId().equals(String.valueOf(card.getSubscriptionId())) || account.getId().equals(card.getIccId())) {
                    slots.put(card.getSimSlotIndex(), card.getDisplayName() + StringDecoder.decode(-4145960799296894192L));
                    slotAccounts.put(card.getSimSlotIndex(), account);
                }
            }
        }

        List rows = new ArrayList();

        for (Integer key : (Set<Integer>) slots.keySet()) {
            View row = inflater.inflate(R.layout.layout_sim, null);

            RadioButton radio = row.findViewById(R.id.rb_radio);
            ImageView icon = row.findViewById(R.id.iv_icon);
            TextView text = row.findViewById(R.id.tv_title);

            rows.add(radio);

            text.setText((String) slots.get(key));

            icon.setImageDrawable((Drawable) iconMap.get(key));

            // Preselects the row whose account id equals the id passed in. If no row matches, no
            // radio is checked and selectedAccount stays null.
            if (slotAccounts.get(key).getId().equals(currentAccountId)) {
                radio.setChecked(true);
                selectedAccount = slotAccounts.get(key);
            } else {
                radio.setChecked(false);
            }

            // One listener serves both the radio and the whole row, so a tap on either selects
            // this slot.
            AccountRowClickListener listener = new AccountRowClickListener(rows, radio, slotAccounts, key);

            radio.setOnClickListener(listener);
            row.setOnClickListener(listener);

            accountList.addView(row);

            // A divider follows a row only when its slot index is less than the row count minus
            // one. For example, with slots 0 and 1, one divider is added after slot 0.
            if (key < slots.size() - 1) {
                DividerView divider = new DividerView(getContext());
                accountList.addView(divider);
            }
        }

        // Runs after all rows and dividers are added, so every child is counted.
        fitListHeight(accountList);

        ColorTheme theme = null;

        if (AppSettings.getColorTheme() != null) {
            theme = AppSettings.getColorTheme();
        } else {
            theme = AppSettings.getDefaultTheme();
        }

        // Confirm is the only button given theme colours: primary when pressed, secondary when
        // released.
        int buttonColor = AppHelper.getPrimaryColor(theme);

        StateListDrawable selector = (StateListDrawable) confirmButton.getBackground();

        GradientDrawable pressed = (GradientDrawable) AppHelper.getStateDrawable(selector, 1);
        pressed.setColor(buttonColor);

        GradientDrawable released = (GradientDrawable) AppHelper.getStateDrawable(selector, 0);
        released.setColor(AppHelper.getSecondaryColor(theme));

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        Configuration configuration = getContext().getResources().getConfiguration();

        // The width cap is 6/7 of the screen width in portrait and 6/7 of the height otherwise.
        int max = 0;

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            max = width * 6 / 7;
        } else {
            max = height * 6 / 7;
        }

        float maxWidth = max;
        // The space the two buttons need at their default size: 80 + 80 + 60 + 16 = 236 dp.
        float requiredWidth = AppUtils.dpToPx(80 + 80 + 60 + 16, getContext());

        // shrink both buttons when they do not fit into the dialog width
        if (requiredWidth > maxWidth) {
            // When the buttons do not fit, 24 dp is held back and the rest is split evenly. For
            // example, with a 600 px cap at density 3, 24 dp is 72 px, so each button gets (600 -
            // 72) / 2 = 264 px.
            float contingency = AppUtils.dpToPx(24, getContext());

            float allowedWidth = maxWidth - contingency;

            float buttonWidth = allowedWidth / 2;

            int buttonWidthInt = (int) buttonWidth;

            confirmButton.getLayoutParams().width = buttonWidthInt;
            cancelButton.getLayoutParams().width = buttonWidthInt;
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming with nothing selected only shows a message and keeps the dialog open.
                if (selectedAccount == null) {
                    AppUtils.showMessage(R.string.dialog_select_sim_message);

                    return;
                }

                // This path saves a rule and calls through AppHelper.call, which finds the account
                // in the rule.
                if (alwaysUseCheckBox.isChecked()) {

                    // The rule is keyed by normalizedNumber and stores the chosen account id,
                    // while the call itself uses formattedNumber.
                    SimRule rule = new SimRule();
                    rule.key = normalizedNumber;
                    rule.accountId = selectedAccount.getId();

                    Indexer.getInstance().save(rule);

                    AppHelper.call(formattedNumber, activity);
                    // In both branches dismiss runs before onConfirm, and onConfirm is optional.
                    dismiss();
                    if (onConfirm != null) onConfirm.run();

                } else {
                    // Without the checkbox, the call goes straight out on the chosen account and
                    // nothing is saved.
                    AppHelper.callWithAccount(formattedNumber, selectedAccount, activity);
                    dismiss();

                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCancel runs before dismiss; a null callback only dismisses.
                if (onCancel != null) {
                    onCancel.run();
                }

                dismiss();
            }
        });
    }
}
