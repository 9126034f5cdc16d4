// Stand-in for the Credential Manager (androidx.credentials.exceptions.GetCredentialException): why
// a credential request gave no credential (here: the user cancelled).
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public GetCredentialException(String message) {
        super(message);
    }
}
