/*
 * Counts down to the account-restore deadline from LoginMgr and turns the result into LiveData
 * text for a page. A single-thread scheduler runs once a second and posts the remaining time as
 * text. When the time reaches zero it posts true to isCountdownFinished and shuts itself down. The
 * observer registered in the constructor maps that flag to the page message: the title while
 * counting, then a completion or deleting-now message. updateTips separately builds the tips text
 * with the player ID shown red and bold.
 */
package pribevan.marssdk.restoreaccount;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RestoreAccountViewModel extends ViewModel
{
    public MutableLiveData<String> message= new MutableLiveData<>();
    // 倒數計時文字
    public MutableLiveData<String> countdownText = new MutableLiveData<>();
    // 是否倒數為0
    public MutableLiveData<Boolean> isCountdownFinished = new MutableLiveData<>();

    /**
     * Deadline in seconds since the epoch, since remainingSeconds compares it with the current
     * milliseconds divided by 1000.
     */
    private final long restoreTimestamp;
    private final String playerId;
    private ScheduledExecutorService countdownExecutor;

    public MutableLiveData<SpannableString> tipsText= new MutableLiveData<>();
    /**
     * stateObserver is set by its field initializer before this body runs, so it is non-null when
     * the body registers it.
     */
    public RestoreAccountViewModel()
    {
        playerId = LoginMgr.Instance().GetPlayerID();
        isCountdownFinished.postValue(false);
        this.restoreTimestamp  = LoginMgr.Instance().GetRestoreAccountTimestamp();
        // 立即開始計時器
        startCountdown();
        // 更新提示文字
        updateTips();

        // 監聽 isCountdownFinished
        isCountdownFinished.observeForever(stateObserver);
    }

    // 監聽 isCountdownFinished
    private final Observer<Boolean> stateObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isFinished) {
            // Not finished gives the restore page title. Once finished, an empty player ID or an
            // account LoginMgr reports as deleted gives the completion text; otherwise the text is
            // the ID followed by the deleting-now text.
            String text = isFinished
                    ? (playerId.equals("") || LoginMgr.Instance().GetAccountIsDelete())
                    ?UjTools.GetStringResource("delete_account_complete")
                    :String.format("%s %s",playerId,UjTools.GetStringResource("delete_account_now"))
                    :UjTools.GetStringResource("restore_account_page_title");
            message.postValue(text);
        }
    };

    // 計時器本身，以固定間隔更新倒數文字
    private void startCountdown() {
        countdownExecutor = Executors.newSingleThreadScheduledExecutor();
        // Runs at once, then 1 s after each run ends, on the executor's own thread, which is why
        // every update here goes through postValue.
        countdownExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                long remainingTime = remainingSeconds();
                if (remainingTime > 0) {
                    long days = remainingTime / 86400;
                    String finalText;
                    // Example: 172800 s gives "2 days" and 90061 s gives "1 day". 3725 s falls
                    // through to 01:02:05; below one day the hours stay under 24.
                    if (days > 1) {
                        finalText = String.format("%d days", days);
                    } else if (days == 1) {
                        finalText = String.format("%d day", days);
                    } else {
                        long hours = (remainingTime / 3600);
                        long minutes = ((remainingTime % 3600) / 60);
                        long seconds = (remainingTime % 60);
                        finalText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    }
                    postCountdownText(finalText);
                } else {
                    // Zero remaining means the deadline has passed; shutting down from inside the
                    // task stops later runs while this one completes.
                    isCountdownFinished.postValue(true);
                    stopCountdown();
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    public void stopCountdown() {
        if (!countdownExecutor.isShutdown()) {
            countdownExecutor.shutdown();
        }
    }

    @Override
    protected void onCleared()
    {
        super.onCleared();
        // 移除 isCountdownFinished 的觀察者
        isCountdownFinished.removeObserver(stateObserver);
    }

    // 計算剩餘的秒數
    private long remainingSeconds() {
        long interval = (restoreTimestamp - (System.currentTimeMillis() / 1000));
        // Clamping keeps a past deadline at 0, so the countdown task treats it as finished rather
        // than formatting a negative time.
        return (interval < 0) ? 0 : interval;
    }
    public void updateTips()
    {
        var text= UjTools.GetStringResource("delete_account_page_account_tips");
        var postId = LoginMgr.Instance().GetPlayerID();
        var post= UjTools.GetStringResource("restore_account_page_title_rules");
        // The text is the tips string, the player ID, a blank line, then the rules string.
        var originalText = String.format("%s %s\n\n%s\n", text,playerId,post);
        var spannableString = new SpannableString(originalText);
            // The red bold span covers the first place the player ID appears in the built text.
            // The ID is read again from LoginMgr here, while the text uses the one captured in the
            // constructor.
            var startIndex = originalText.indexOf(postId);
            var finalIndex = startIndex + postId.length();
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, finalIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 設定字型為粗體
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, finalIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.postValue(spannableString);
    }
    // 用來安全地使用 postValue 更新 LiveData
    public void postCountdownText(String text) {
        if (countdownText != null) {
            countdownText.postValue(text);
        }
    }
}
