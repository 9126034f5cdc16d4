// Stand-in for the Credential Manager (androidx.credentials.exceptions.GetCredentialCancellationException):
// the user cancelled the credential request.
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
