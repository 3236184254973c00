/*
 * Lets the user type a custom cash amount, previews the coins it buys at a fixed rate and creates
 * a recharge order before handing off to payment. The rate and choice id come in through the
 * newInstance arguments and are read in onCreateView. A text watcher keeps coinAmount and the
 * preview in step with the field. An input filter rejects values of 1,000,000 or more and more
 * than two decimal places. Submit reuses computeCoin, so the ordered coin count matches the
 * preview, and order results are ignored once the fragment is no longer added.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchHandler;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;

public class CustomCoinPayFragment extends BaseFragment {
    /**
     * Preview text that was last shown, always a coin count followed by the currency suffix.
     */
    String coinText = "0Mu币";
    private MuMuLoadingButton submitButton;
    private int rate;
    private int customChoiceId;
    /**
     * Raw text of the amount field, set after each edit. It stays null until the first edit, so
     * submit does nothing before then.
     */
    private String coinAmount;
    
    /**
     * Integer text is multiplied as an int, so "12" at rate 10 gives 120. Decimal text goes
     * through BigDecimal and intValue truncates, so "1.25" at rate 10 gives 12.5 and then 12.
     * Non-numeric text gives 0. The decimal branch reads the field this.rate, not the parameter,
     * and every caller passes that field.
     */
    private int computeCoin(String input, int rate) {
        if (!isNumeric(input)) {
            return 0;
        }
        if (isInteger(input)) {
            return Integer.parseInt(input) * rate;
        }
        return new BigDecimal(input).multiply(new BigDecimal(String.valueOf(this.rate))).intValue();
    }
    
    /**
     * Keeps both values in the arguments Bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static CustomCoinPayFragment newInstance(int rate, int customChoiceId) {
        Bundle args = new Bundle();
        args.putInt("rate", rate);
        args.putInt("custom_choice_id", customChoiceId);
        CustomCoinPayFragment fragment = new CustomCoinPayFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    private void setupCoinPreview(View rootView) {
        final TextView coinResultText = rootView.findViewById(
                ResourceHelper.getResourceId("id", "mumu_sdk_custom_pay_platform_coin_result"));
        coinResultText.setText("0Mu币");
        
        final AutoCompleteTextView coinInput = rootView.findViewById(
                ResourceHelper.getResourceId("id", "mumu_sdk_custom_pay_platform_coin_count"));
        coinInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                coinAmount = s.toString();
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows zero coins. If the computation throws, the exception is
                // swallowed and the earlier preview stays on screen.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        if (isNumeric(s.toString())) {
                            coinText = computeCoin(s.toString(), rate) + "Mu币";
                        } else {
                            coinText = "0Mu币";
                        }
                        coinResultText.setText(coinText);
                    } catch (Exception ignored) {
                    }
                } else {
                    coinText = "0Mu币";
                    coinResultText.setText(coinText);
                }
            }
        });
    }
    
    /**
     * True only for text that Double.parseDouble accepts and that contains a dot, so "1.5" is
     * true, while "15" and "1e5" are false.
     */
    public static boolean isDecimal(String str) {
        try {
            Double.parseDouble(str);
            return !str.contains(".") ? false : true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    private void setupSubmitButton(View rootView) {
        submitButton = rootView.findViewById(
                ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
        submitButton.setText(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-numeric amounts are ignored without any message.
                if (TextUtils.isEmpty(coinAmount) || !isNumeric(coinAmount)) {
                    return;
                }
                
                try {
                    // The amount ordered; the field may change while the order is on its way.
                    final String amount = coinAmount;
                    int coinCount = computeCoin(amount, rate);
                    // An amount too small to buy a whole coin, such as "0.05" at rate 10 (0.5
                    // truncated to 0), shows a tip instead of creating an order.
                    if (coinCount == 0) {
                        ToastUtil.show(getString(
                                ResourceHelper.getResourceId("string", "mumu_sdk_sdk_coin_custom_recharge_zero_tips")));
                        return;
                    }
                    
                    // The price is the typed amount parsed as a double, while the coin count comes
                    // from the same truncating computation as the preview.
                    MumuApiClient.getInstance().createRechargeOrder(
                            Double.parseDouble(amount),
                            coinCount,
                            customChoiceId,
                            new ResponseCallback<RechargeOrderResponse>(mAc) {
                                @Override
                                public void onSuccess(RechargeOrderResponse response) {
                                    // The response may arrive after the fragment has been removed.
                                    // getString would then throw, so the callback stops here.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    
                                    if (response == null || response.data == null) {
                                        ToastUtil.show(getString(
                                                ResourceHelper.getResourceId("string", "mumu_sdk_upgrade_err_net_error")));
                                        return;
                                    }
                                    
                                    // Reports the product and the typed amount as a tracking event
                                    // before payment is launched.
                                    HashMap<String, Object> eventParams = new HashMap<>();
                                    eventParams.put("by_coin_product_id", response.data.productId);
                                    eventParams.put("by_coin_product_name", response.data.productName);
                                    eventParams.put("by_coin_product_price", amount);
                                    GameEventReporter.trackEventWithParams("by_coin_pay_page", eventParams);
                                    
                                    LaunchHandler.launchPayment(
                                            mAc,
                                            response.data.orderId,
                                            String.valueOf(response.data.productId),
                                            response.data.productName,
                                            amount,
                                            response.data.notifyUrl,
                                            null,
                                            "",
                                            "",
                                            2);
                                }
                                
                                @Override
                                public void onError(int errorCode, String message) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    ToastUtil.show(message);
                                }
                            });
                } catch (Exception ignored) {
                }
            }
        });
    }
    
    /**
     * Integer.parseInt rejects decimal text and values outside the int range, so "3000000000" is
     * false here. Because it has no dot, isDecimal also rejects it, and it counts as non-numeric.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    /**
     * Accepts whole numbers within int range, or parseable text that contains a dot.
     */
    public static boolean isNumeric(String str) {
        return isInteger(str) || isDecimal(str);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(
                ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_custom_pay_platform_coin"),
                container, 
                false);
        
        rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_layout_back"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAc.onBackPressed();
                    }
                });
        
        rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_close_btn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When closeWithCheckPayStatus returns true, the click returns without
                        // finishing the activity.
                        if (closeWithCheckPayStatus()) {
                            return;
                        }
                        mAc.finish();
                    }
                });
        
        // The listeners read rate and customChoiceId only when an event fires. That happens after
        // the arguments below have been copied into the fields, so wiring the listeners first is
        // fine.
        setupCoinPreview(rootView);
        setupSubmitButton(rootView);
        
        Bundle args = getArguments();
        if (args != null) {
            rate = args.getInt("rate");
            customChoiceId = args.getInt("custom_choice_id");
        }
        
        final EditText coinInputEdit = rootView.findViewById(
                ResourceHelper.getResourceId("id", "mumu_sdk_custom_pay_platform_coin_count"));
        // Shapes each edit before it is applied. Returning "" drops the typed text, and returning
        // null accepts it as typed.
        coinInputEdit.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, 
                                              Spanned dest, int dstart, int dend) {
                        String inputStr = source.toString();
                        String destStr = dest.toString();
                        
                        // An empty source is a deletion; returning the empty source lets it go
                        // through.
                        if (TextUtils.isEmpty(inputStr)) {
                            return "";
                        }
                        // A leading "." or "0" typed into an empty field becomes "0.", so typing 0
                        // first yields "0." at once.
                        if (inputStr.equals(".") && destStr.length() == 0) {
                            return "0.";
                        }
                        if (inputStr.equals("0") && destStr.length() == 0) {
                            return "0.";
                        }
                        
                        // A "0" typed at the start of non-empty text is dropped, which blocks
                        // leading zeros such as "05". The position is taken from the view's
                        // selection, not from dstart.
                        int cursorPos = coinInputEdit.getSelectionStart();
                        if (inputStr.equals("0") && cursorPos == 0) {
                            return "";
                        }
                        try {
                            // Candidate text with the source replacing dest's dstart..dend.
                            String combined = destStr.substring(0, dstart) + inputStr + 
                                    destStr.substring(dend, destStr.length());
                            // Example: with "12.3" in the field, typing "4" at the end gives
                            // "12.34", which is accepted, while typing "5" after that gives
                            // "12.345", which is rejected.
                            double value = Double.parseDouble(combined);
                            
                            // 999999.99 is accepted, but 1000000 and anything larger is rejected.
                            if (value >= 1000000.0D) {
                                return "";
                            }
                            
                            if (combined.contains(".")) {
                                String[] parts = combined.split("\\.");
                                // A trailing dot, as in "12.", splits into a single part and is
                                // accepted, so the user can go on typing decimals.
                                if (parts.length == 2 && parts[1].length() > 2) {
                                    return "";
                                }
                            }
                        } catch (Exception ignored) {
                            // When the candidate text cannot be parsed, the failure is logged and
                            // the change falls through to be accepted as typed.
                            ErrorLogger.warn(new Object[] { "custom recharge sdk coin parse edit view content fail" });
                        }
                        
                        return null;
                    }
                }
        });
        
        return rootView;
    }
}
