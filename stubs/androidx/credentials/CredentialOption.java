// Stand-in for the Credential Manager (androidx.credentials.CredentialOption): one kind of
// credential a request asks for. Each option answers for itself, as no provider exists here.
package androidx.credentials;

public abstract class CredentialOption {
    protected CredentialOption() {
    }

    /** The credential the user picks for this option, or null when the user cancels. */
    protected abstract Credential chosenCredential();
}
