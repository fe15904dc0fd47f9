/*
 * Static factories that build a new ContactSourceImpl from the content resolver of an Activity, a
 * Service or any Context, passing that component in as the context. No instance is cached or
 * shared between calls.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;

public class ContactSources {

    public static ContactSource forActivity(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        return new ContactSourceImpl(resolver, activity);
    }

    /**
     * overwrite goes to the constructor here, and other factories leave it at its default.
     */
    public static ContactSource forActivityWithOverwrite(Activity activity, boolean overwrite) {
        ContentResolver resolver = activity.getContentResolver();
        return new ContactSourceImpl(resolver, activity, overwrite);
    }

    /**
     * Activity and Service are both Contexts, so forContext would accept them too; the typed
     * variants only narrow what a caller may pass.
     */
    public static ContactSource forService(Service service) {
        ContentResolver resolver = service.getContentResolver();
        return new ContactSourceImpl(resolver, service);
    }

    /**
     * Works with any Context, and like the other factories except forActivityWithOverwrite it uses
     * the two-argument constructor.
     */
    public static ContactSource forContext(Context context) {
        ContentResolver resolver = context.getContentResolver();
        return new ContactSourceImpl(resolver, context);
    }
}
