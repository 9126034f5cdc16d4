// Stand-in for the Credential Manager (androidx.credentials.GetCredentialResponse): the credential
// the user picked.
package androidx.credentials;

public class GetCredentialResponse {
    private final Credential credential;

    GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
