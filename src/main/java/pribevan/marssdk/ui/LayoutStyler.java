/*
 * Restyles already-inflated login screens with region-specific images, looking up every view id
 * and drawable by name through UjTools. applyLayoutByName picks one of eight apply methods from
 * the layout name and region code. Each apply method sets the logo ImageView's image and the
 * backgrounds of a fixed set of button views, and changes nothing else. The methods are public, so
 * they can also be called directly on a matching layout.
 */
package pribevan.marssdk.ui;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

public class LayoutStyler {
    /**
     * Shared instance created on first use. The class keeps no other state, so every apply method
     * depends only on its layout argument.
     */
    private static LayoutStyler instance;

    public static LayoutStyler getInstance() {
        if (instance == null)
            instance = new LayoutStyler();
        return instance;
    }

    /**
     * Used for login_input_quick_modifypassword. Like every apply method, it first swaps the logo
     * to up_logo and then sets button backgrounds. The layout must contain an ImageView for each
     * id looked up: findViewById returns null for a missing one, and the setter that follows would
     * then throw.
     */
    public void applySendConfirmLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id",   "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn = layout.findViewById(UjTools.GetResourceId("id", "uj_btn_send_confirm"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_send_confirm"));
    }

    /**
     * Used for login_input: the logo plus the single btn_login button.
     */
    public void applyLoginLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id",   "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn = layout.findViewById(UjTools.GetResourceId("id", "btn_login"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login"));
    }

    /**
     * Used for login_clearinfo_alert. Reassigning btn lets one variable style the confirm button
     * and then the cancel button.
     */
    public void applyConfirmCancelLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn = layout.findViewById(UjTools.GetResourceId("id", "btn_confirm"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_confirm"));

        btn = layout.findViewById(UjTools.GetResourceId("id", "btn_cancel"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_cancel"));
    }

    /**
     * Used for login_main and styles four sign-in buttons. The btn_login_uj view receives the
     * up_btn_login_email drawable, so id and drawable names do not always match.
     */
    public void applyLoginOptionsLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn = layout.findViewById(UjTools.GetResourceId("id", "btn_login_oc"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_oc"));

        btn = layout.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));

        btn = layout.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));

        btn = layout.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }

    /**
     * Used for login_quick: the start-game, change-account and quick password-modify buttons.
     */
    public void applyQuickLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn = layout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));

        btn = layout.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));

        btn = layout.findViewById(UjTools.GetResourceId("id", "btn_modifypwd_quick"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_modifypwd_quick"));
    }

    /**
     * Used for login_success: only the logo and the start-game button.
     */
    public void applyStartGameLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn = layout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
    }

    /**
     * Reached from the login_change_account case. It styles four buttons: the three it shares with
     * applyLoginOptionsLayout, plus btn_new_quick_login.
     */
    public void applyBindLoginLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn = layout.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));

        btn = layout.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));

        btn = layout.findViewById(UjTools.GetResourceId("id", "btn_new_quick_login"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_new_quick_login"));

        btn = layout.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }

    // Only the "up" region swaps in its own images; any other region keeps the layout's defaults.
    public void applyLayoutByName(FrameLayout layout, String RegionCode, String layoutName) {
        switch (layoutName) {
            case "login_input_quick_modifypassword":
                switch (RegionCode) {
                    // "uj" shares the default branch, so it behaves exactly like an unknown region
                    // code.
                    case "uj":
                    default:
                        break;
                    case "up":
                        applySendConfirmLayout(layout);
                        break;

                }
                break;
            case "login_input":
                switch (RegionCode) {
                    case "uj":
                    default:
                        break;
                    case "up":
                        applyLoginLayout(layout);
                        break;

                }
                break;
            case "login_main":
                switch (RegionCode) {
                    case "uj":
                    default:
                        break;
                    case "up":
                        applyLoginOptionsLayout(layout);
                        break;
                }
                break;
            case "login_success":
                switch (RegionCode) {
                    case "uj":
                    default:
                        break;
                    case "up":
                        applyStartGameLayout(layout);
                        break;
                }
                break;
            case "login_clearinfo_alert":
                switch (RegionCode) {
                    case "uj":
                    default:
                        break;
                    case "up":
                        applyConfirmCancelLayout(layout);
                        break;
                }
                break;
            case "login_quick":
                switch (RegionCode) {
                    case "uj":
                    default:
                        break;
                    case "up":
                        applyQuickLayout(layout);
                        break;
                }
                break;

            // The pairing goes by case, not by method name: login_change_account takes the
            // four-button applyBindLoginLayout, and login_bind_facebook below takes
            // applyChangeAccountLayout.
            case "login_change_account":
                switch (RegionCode) {
                    case "uj":
                    default:
                        break;
                    case "up":
                        applyBindLoginLayout(layout);
                        break;
                }
                break;
            case "login_bind_facebook":
                switch (RegionCode) {
                    case "uj":
                    default:
                        break;
                    case "up":
                        applyChangeAccountLayout(layout);
                        break;
                }
                break;
            // Names with no case reach here for every region, "up" included, and the only result
            // is a log line.
            default:
                UjLog.LogInfo("layout name:" + layoutName + " , not define for Switch UI Language");
                break;
        }
    }

    /**
     * Reached from the login_bind_facebook case. It sets the same logo and two buttons as
     * applyQuickLayout but leaves btn_modifypwd_quick alone.
     */
    public void applyChangeAccountLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn = layout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));

        btn = layout.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));
    }
}
