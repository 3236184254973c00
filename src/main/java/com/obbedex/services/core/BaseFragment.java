/*
 * Subclasses use these helpers instead of touching the host activity. Each helper looks up the
 * host's BaseActivityDelegate through ActivityRegistry, forwards the call with mAc as the
 * activity, and does nothing when no delegate is found. Pay state is read the same way from the
 * delegate's PayFlow. The edit-text helpers are UI-only and need no delegate.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.obbedex.services.activity.ActivityRegistry;
import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.external.hex.PayFlow;
import com.obbedex.services.external.hex.PayResultState;

/**
 * Base of every SDK screen. A screen reaches the delegate of its host activity through
 * getBaseActivityApi, and the helpers below hand navigation, closing and pay results to it.
 */
public abstract class BaseFragment extends Fragment {

    /** Argument key: where the screen was opened from. */
    public static final String EXTRA_FROM = "from";
    /** Argument key: the tag of the calling screen. */
    public static final String FROM_TAG = "from_tag";
    /** Argument key: a mobile number to prefill (also put by the user center and account switch). */
    public static final String EXTRA_SHARED_PAGE_MOBILE = "prefer_mobile";
    /** Argument key: an int user id to prefill. */
    public static final String EXTRA_SHARED_PAGE_USER_ID = "prefer_id";

    /**
     * The host activity, set in onAttach and kept after a detach: a screen that pops itself still
     * pushes the next one (SdkCoinPayFragment's success page).
     */
    public Activity mAc;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; any other context leaves mAc as it was.
        if (context instanceof Activity) {
            mAc = (Activity) context;
        }
    }

    /**
     * Null when the host is not an SDK activity or the screen is not attached.
     */
    public BaseActivityDelegate getBaseActivityApi() {
        // mAc is preferred over getActivity, which is null once detached, so calls made after a
        // pop still find the host.
        return ActivityRegistry.getInstance().getActivityApi(mAc != null ? mAc : getActivity());
    }

    /** Shows the screen without a back-stack entry. */
    public void entry(Fragment fragment) {
        BaseActivityDelegate api = getBaseActivityApi();
        // With no delegate nothing is shown, and the caller gets no signal of it.
        if (api != null) {
            api.pushFragment(fragment, mAc);
        }
    }

    public void entry(Fragment fragment, boolean addToBackStack) {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            api.pushFragment(fragment, addToBackStack, mAc);
        }
    }

    public void entry(Fragment fragment, boolean addToBackStack, String backStackName) {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            api.pushFragment(fragment, addToBackStack, backStackName, mAc);
        }
    }

    /** Shows the screen sliding in from the left, without a back-stack entry. */
    public void entryWhenBack(Fragment fragment) {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            api.pushFragmentFromLeft(fragment, mAc);
        }
    }

    /** Pops one back-stack entry, or finishes the host when the stack is empty. */
    public void back() {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            api.handleBack(mAc);
        }
    }

    /** Finishes the host through its delegate, or directly when it has none. */
    public void close() {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            api.finishActivity(mAc);
        } else if (mAc != null) {
            mAc.finish();
        }
    }

    /**
     * True when a pay flow was running and the host closed with its result; false leaves the
     * closing to the caller.
     */
    public boolean closeWithCheckPayStatus() {
        BaseActivityDelegate api = getBaseActivityApi();
        // Short-circuits: with no delegate the answer is false, without asking about pay state.
        return api != null && api.finishByPayState(mAc);
    }

    public void closePay(PayResultState state) {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            api.reportPayAndFinish(state, mAc);
        }
    }

    public void retLoginCancel(String msg) {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            api.cancelLogin(msg, mAc);
        }
    }

    /** Pops back to the named entry, which stays. */
    public void pop(String name) {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            api.popBackStackTo(name, mAc);
        }
    }

    /** Pops back to and including the named entry. */
    public void clear(String name) {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            api.popBackStackInclusive(name, mAc);
        }
    }

    public void resizeFragmentContainer(int width, int height) {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            api.setDialogSize(width, height, mAc);
        }
    }

    public View getRootView() {
        return getView();
    }

    /** Closes the screen; screens with their own way out override it. */
    public void dismiss() {
        close();
    }

    /**
     * The clear button shows while the field has text and empties it on click.
     */
    public void initEditText(final EditText editText, final View clearBtn) {
        if (editText == null || clearBtn == null) {
            return;
        }
        // Set from the current length so prefilled text shows the button before any edit.
        clearBtn.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires afterTextChanged below, which then hides the button.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "a" shows the button, and deleting that last character hides
                // it again.
                clearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * As above, plus a toggle that shows or hides the password; the toggle is selected while the
     * text is shown.
     */
    public void initEditText(final EditText editText, View clearBtn, final View showPwdToggle) {
        initEditText(editText, clearBtn);
        // The clear button is still set up when the toggle is null.
        if (editText == null || showPwdToggle == null) {
            return;
        }
        showPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's selected state is the only record of visibility, so it starts from
                // whatever selected state the view already has.
                boolean show = !showPwdToggle.isSelected();
                showPwdToggle.setSelected(show);
                if (show) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end, e.g. after 8 characters for an 8-character
                // password, so typing continues there.
                editText.setSelection(editText.length());
            }
        });
    }

    /** The pay flow of the host's delegate, or null. */
    public PayFlow getPayData() {
        BaseActivityDelegate api = getBaseActivityApi();
        // Null when there is no delegate, and also when the delegate holds no flow.
        return api != null ? api.getPayOrder() : null;
    }

    public PayFlow.PayParams getPayParam() {
        PayFlow payData = getPayData();
        return payData != null ? payData.getParams() : null;
    }

    /**
     * Non-null only when the flow already holds a server order (a mix-pay order); the launch
     * params then take that order's values.
     */
    public PayFlow.PayParams getMixPayParam() {
        PayFlow payData = getPayData();
        // sync is called only when order params exist, and its result is returned.
        return payData != null && payData.getOrderParams() != null ? payData.sync() : null;
    }

    public int getPayType() {
        BaseActivityDelegate api = getBaseActivityApi();
        // 0 stands in for "no delegate" and cannot be told apart from a delegate that itself
        // reports 0.
        return api != null ? api.getPayType() : 0;
    }
}
