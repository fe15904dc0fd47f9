/*
 * Checks a signed purchase string against an RSA public key, given as Base64 X.509 data, using
 * SHA1withRSA. verifyPurchase rejects empty inputs, decodes the key and calls verify. verify
 * returns false for a mismatched signature or a key or signature exception. Key decoding throws
 * instead: IllegalArgumentException for a malformed key spec, and RuntimeException when RSA is
 * unavailable.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {
    private static final String TAG = "IABUtil/Security";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and empty strings alike, so any missing piece fails before
        // decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key = decodePublicKey(base64PublicKey);

        return verify(key, signedData, signature);
    }

    public static PublicKey decodePublicKey(String encodedPublicKey) {
        try {
            // Input that is not valid Base64 makes decode throw IllegalArgumentException, which is
            // not caught here.
            byte[] decoded = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory kf = KeyFactory.getInstance(KEY_ALGORITHM);
            return kf.generatePublic(new X509EncodedKeySpec(decoded));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }

    }

    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature sig;
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the
            // signature must cover those bytes.
            sig.update(signedData.getBytes());

            // A signature that is not valid Base64 throws IllegalArgumentException, which is not
            // caught. Only the three exceptions below turn into false.
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
        }
        return false;
    }
}
