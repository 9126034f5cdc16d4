// Stand-in for the Credential Manager (androidx.credentials.CredentialManagerCallback): told the
// result of a credential request, or its error.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
