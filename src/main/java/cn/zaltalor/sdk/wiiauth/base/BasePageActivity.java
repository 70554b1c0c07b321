/*
 * Keeps a stack of pages in one container; only the top page is visible, and earlier ones are set
 * GONE but stay as children. showPage clears the stack first, while pushPage adds on top and calls
 * onPageShown so subclasses can update the step header. The keypad controller is built on first
 * use, and permission requests use code 100.
 */
package cn.zaltalor.sdk.wiiauth.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.keyboard.KeyboardController;
import cn.zaltalor.sdk.wiiauth.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen of the auth flow: a navigation bar, the step header, one page at a time and the auth-code
 * keypad. Order on create: parseBundle, initViews, initData. The dialog and toast methods may be
 * called from any thread.
 */
public abstract class BasePageActivity extends Activity {

    private TitleBar stepView;
    private FrameLayout pageContainer;
    private KeyboardController inputController;
    private Dialog loadingDialog;
    private final List<BasePage> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_page);
        stepView = findViewById(R.id.page_number_view);
        pageContainer = findViewById(R.id.layout_page);
        // A false parseBundle finishes the screen before initViews and initData, so neither runs.
        if (!parseBundle(getIntent().getExtras())) {
            finish();
            return;
        }
        initViews();
        initData();
    }

    /**
     * Reads the screen's input; false ends the screen.
     */
    public boolean parseBundle(Bundle bundle) {
        // The default refuses only a null bundle.
        return bundle != null;
    }

    public void initViews() {
    }

    public void initData() {
    }

    /**
     * Called each time a page becomes the visible one.
     */
    public void onPageShown(BasePage page) {
    }

    public TitleBar getStepView() {
        return stepView;
    }

    public void setBackListener(View.OnClickListener listener) {
        findViewById(R.id.navbar_back).setOnClickListener(listener);
    }

    public void setRightButton(int drawableRes, View.OnClickListener listener) {
        ImageView more = findViewById(R.id.navbar_more);
        more.setImageResource(drawableRes);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(listener);
    }

    /**
     * Shows the page in place of all earlier ones.
     */
    public void showPage(BasePage page) {
        // Every page view is removed first, so the new page starts alone and unanimated.
        resetPage();
        pushPage(page, false);
    }

    /**
     * Shows the page on top of the earlier ones, sliding it in when animated.
     */
    public void pushPage(BasePage page, boolean animated) {
        // The previous top is hidden, not removed, and stays in the container until resetPage.
        if (!pages.isEmpty()) {
            pages.get(pages.size() - 1).setVisibility(View.GONE);
        }
        pages.add(page);
        pageContainer.addView(page);
        if (animated) {
            // Slides in from one parent width to the right to its resting place over 300 ms, with
            // no vertical movement.
            TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f);
            slide.setDuration(300);
            page.startAnimation(slide);
        }
        // Runs on every push, including the one inside showPage.
        onPageShown(page);
    }

    public void resetPage() {
        // No method removes a single page; clearing both the list and the container is the only
        // way pages go.
        pages.clear();
        pageContainer.removeAllViews();
    }

    public KeyboardController getInputController() {
        // Created on the first call and returned on later ones, bound to the kbview keyboard and
        // to touches on the page parent.
        if (inputController == null) {
            KeyboardView keyboardView = findViewById(R.id.kbview);
            inputController = new KeyboardController(keyboardView);
            inputController.scheduleHeightUpdate();
            inputController.bindHideOnTouch(findViewById(R.id.layout_page_parent));
        }
        return inputController;
    }

    /**
     * True when every permission is granted; otherwise asks for them and returns false.
     */
    public boolean checkPermissions(String... permissions) {
        for (String permission : permissions) {
            // At the first missing permission, all the listed ones are requested with code 100 and
            // false is returned; the answer arrives in onRequestPermissionsResult. An empty list
            // returns true.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 100);
                return false;
            }
        }
        return true;
    }

    public void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog; the one dialog is built once and reused,
                // with its message replaced on each call.
                if (isFinishing()) return;
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(BasePageActivity.this, R.style.widget_dialog);
                    loadingDialog.setContentView(R.layout.dialog_loading);
                    loadingDialog.setCancelable(false);
                }
                ((TextView) loadingDialog.findViewById(R.id.id_tv_loadingmsg)).setText(message);
                loadingDialog.show();
            }
        });
    }

    public void showProgress(String message) {
        showLoading(message);
    }

    public void dismissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the dialog was never built or is already hidden.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BasePageActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showTips(String tips) {
        showToast(tips);
    }

    @Override
    protected void onDestroy() {
        // onDestroy runs on the UI thread, so runOnUiThread dismisses the dialog at once, before
        // super.onDestroy.
        dismissDialog();
        super.onDestroy();
    }
}
