/*
 * Shows a summary of the signed-in account in a login frame. It fills the account's name and
 * platform icon, or guest text and icon when no platform is bound, and the player ID with a copy
 * button. It also sets the app icon, a warning bar and a scroll hint. initViews first lets the
 * base class bind the version label, then bindViews looks up every view by id and fills it from
 * LoginMgr. Subclasses adjust the result through the overridable hooks showsWarningBar and
 * hasNoPlatformBinding; setupContent is empty here.
 */
package pribevan.marssdk.ujcast;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;

import java.util.Objects;

public class LoginInfoFrame extends BaseLoginFrame {
    // UI Components
    protected MaterialTextView userNameText;
    protected MaterialTextView accountIdText;
    protected MaterialTextView warningText;
    protected MaterialButton copyAccountButton;
    /**
     * Bound to the same marsVersionTextView id that the base class fills with the version text.
     */
    protected MaterialTextView versionText2;
    protected AppCompatImageView appIconImage;
    protected AppCompatImageView platformIconImage;
    protected ConstraintLayout warningBar;
    /**
     * Arrow icon driven by scrollListener; bindViews must have run before that listener fires,
     * since the listener dereferences this field.
     */
    protected ImageView scrollImage;

    // Constants
    protected final float largeRatio = 0.32f;
    protected final float smallRatio = 0.16f;
    /**
     * Keeps scrollImage pointing to where more content lies. It is hidden when the list cannot
     * scroll either way. Otherwise scrolling down shows the down arrow until the bottom is
     * reached, where it switches to the up arrow, and scrolling up does the reverse at the top. A
     * dy of 0 leaves the current icon.
     */
    protected final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // No scroll needed if content fits in view
            if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
                scrollImage.setVisibility(View.INVISIBLE);
                return;
            }
            scrollImage.setVisibility(View.VISIBLE);

            // Determine scroll direction and update hint
            if (dy > 0 && recyclerView.canScrollVertically(1)) {
                showScrollHint(true); // Bottom indicator
            } else if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                showScrollHint(false); // Top indicator
            } else if (dy < 0 && recyclerView.canScrollVertically(-1)) {
                showScrollHint(false); // Top indicator
            } else if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
                showScrollHint(true); // Bottom indicator
            }
        }
    };

    public LoginInfoFrame(String title, Object[] args) {
        super(title, args);
    }

    //region Configuration
    protected void configureWarningText() {
        // Devices reporting manufacturer SHARP keep the text view's own size settings; all others
        // auto-size between 8 and 50 sp in 1 sp steps.
        if (Objects.equals(Build.MANUFACTURER, "SHARP")) {
            return;
        }

        warningText.setAutoSizeTextTypeUniformWithConfiguration(
                8, 50, 1, TypedValue.COMPLEX_UNIT_SP);
    }
    //endregion

    //region Lifecycle Methods
    @Override
    protected void initViews() {
        super.initViews();
        // Base binding runs first, then this frame's views. bindViews calls methods on most of the
        // views it finds, so a layout lacking one of those ids fails with a NullPointerException.
        bindViews();
    }

    @Override
    protected void onData(Object[] args) {
        super.onData(args);
    }

    @Override
    protected void setupContent() {
    }
    //endregion

    //region Helper Methods
    protected void bindViews() {
        // Find and bind UI components
        userNameText = findView("textUserName");
        // Each id must resolve to the field's type, since a different view type throws
        // ClassCastException.
        accountIdText = findView("textAccountID");
        warningText = findView("warning_textView");
        copyAccountButton = findView("accountIdCopyButton");
        versionText2 = findView("marsVersionTextView");
        appIconImage = findView("ImgAppIcon");
        platformIconImage = findView("imgPlatformIcon");
        warningBar = findView("warningBar_section");
        scrollImage = findView("scrollImageView");

        // Configure copy button
        copyAccountButton.setOnClickListener(throttle(v -> {
            // The player ID is read when the button is clicked, so it reflects the ID at that
            // moment rather than at binding.
            UjTools.CopyToClipboard("", LoginMgr.Instance().GetPlayerID(),
                    UjTools.GetStringResource("text_copy_account"));
        }));

        // Set app icon
        appIconImage.setImageDrawable(UjTools.getAppIcon());

        // Configure warning text
        configureWarningText();

        // Set warning bar visibility
        warningBar.setVisibility(showsWarningBar() ? View.VISIBLE : View.INVISIBLE);

        // Configure account info based on binding status
        if (LoginMgr.Instance().IsBindAnyPlatform()) {
            // Bound accounts show the name and circular icon of the last platform used to log in.
            // Guests get the guest string and icon, and their warning text is left as the layout
            // set it.
            int platformType = LoginMgr.Instance().GetLastLoginPlatformType();
            userNameText.setText(LoginMgr.Instance().getPlatformDisplayName(platformType));
            platformIconImage.setImageResource(MarsImageManager.getPlatformImageResId(platformType,
                   MarsImageManager.PlatformImageType.Circle));

            // IsBindAnyPlatform is true in this branch, so with the default hasNoPlatformBinding
            // the warning text is always cleared here; only an override can keep it.
            if (!hasNoPlatformBinding()) {
                warningText.setText("");
            }
        } else {
            userNameText.setText(UjTools.GetStringResource("text_guest"));
            platformIconImage.setImageResource(MarsImageManager.getDrawableResId("userinfo_icon_guest"));
        }

        accountIdText.setText(LoginMgr.Instance().GetPlayerID());
    }

    /**
     * Hook for subclasses; by default it is the exact inverse of IsBindAnyPlatform.
     */
    protected boolean hasNoPlatformBinding() {
        return !LoginMgr.Instance().IsBindAnyPlatform();
    }

    /**
     * Size in pixels, as TextView.getTextSize reports it.
     */
    protected float getAccountIdTextSize() {
        return accountIdText.getTextSize();
    }

    /**
     * True selects the down arrow, false the up arrow.
     */
    protected void showScrollHint(boolean downward) {
        final int iconId = downward ?
                MarsImageManager.getDrawableResId("view_scroll_down") : MarsImageManager.getDrawableResId("view_scroll_up");
        scrollImage.setImageResource(iconId);
    }

    /**
     * Subclasses return false to hide the warning bar; it keeps its space in the layout because
     * INVISIBLE is used rather than GONE.
     */
    protected boolean showsWarningBar() {
        return true; // Default implementation, override as needed
    }
    //endregion
}
