// Stand-in for the Credential Manager (androidx.credentials.CredentialManager): there is no
// credential provider here. Each option of the request answers for itself (see
// CredentialOption.chosenCredential; the Google ID option answers as the Google user the host set
// through GoogleSignIn.setSignedInUser). The first credential found is the result; when no option
// gives one, the user cancelled. The callback runs on the given executor.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

public class CredentialManager {
    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, final GetCredentialRequest request,
                                   CancellationSignal cancellationSignal, Executor executor,
                                   final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (CredentialOption option : request.getCredentialOptions()) {
                    Credential credential = option.chosenCredential();
                    if (credential != null) {
                        callback.onResult(new GetCredentialResponse(credential));
                        return;
                    }
                }
                callback.onError(new GetCredentialCancellationException("The user cancelled the sign-in."));
            }
        });
    }
}
