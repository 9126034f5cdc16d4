// Stand-in for the Credential Manager (androidx.credentials.Credential): a credential, carried as
// a Bundle of its fields.
package androidx.credentials;

import android.os.Bundle;

public abstract class Credential {
    private final Bundle data;

    protected Credential(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
