/*
 * Shows a fingerprint prompt and reports its outcome to the hosting activity, which must implement
 * both security listener interfaces. Once the view exists, the fragment builds an authentication
 * callback. initFingerprint then checks availability, generateKey creates an auth-bound AES/CBC
 * key in the Android keystore, and cipherInit opens an encrypting cipher with it. That cipher is
 * wrapped in a CryptoObject for FingerprintUtils.startAuth. A successful scan hands the stored PIN
 * to the activity, while a lockout or the normal-login button reports failure. The cancellation
 * signal from startAuth is cancelled when the view is destroyed.
 */
package ui.auth.fragments;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.betfair.R;

import data.security.SecureDataset;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import ui.GameWrapperApplication;
import ui.auth.interfaces.OnSecurityCompletedListener;
import ui.auth.interfaces.OnSecurityFailedListener;

import util.FingerprintUtils;

public class AuthFingerprintFragment extends Fragment{
    public static final String TAG = "AuthFingerprintFragment";

    private SecureDataset mSecureDataset;
    private SharedPreferences sharedPreferences;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;

    private KeyStore keyStore;
    private Cipher cipher;
    private KeyGenerator keyGenerator;
    /**
     * Keystore alias under which generateKey stores the key and cipherInit looks it up.
     */
    public static final String KEY_NAME = "secretKey";

    private TextView textView;
    /**
     * Wraps the initialised cipher so the fingerprint scan is bound to the keystore key.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    private Button normalLogIn;
    private FingerprintManager.AuthenticationCallback authenticationCallback;
    /**
     * Set from startAuth and cancelled in onDestroyView. It stays null when fingerprint is
     * unavailable or cipherInit returns false.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Both listeners are the host activity, cast in onAttach, and the cast throws
     * ClassCastException if the activity does not implement them.
     */
    private OnSecurityCompletedListener completedCallback;
    private OnSecurityFailedListener failedCallback;

    public AuthFingerprintFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_fingerprint, container, false);
    }

    /**
     * Needs API 23, since FingerprintManager and KeyGenParameterSpec exist only from that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSecureDataset = GameWrapperApplication.getApplicationComponent().provideSecureDataset();

        sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("SSOID", Context.MODE_PRIVATE);

        textView = view.findViewById(R.id.authFingerprintErrorText);
        normalLogIn = view.findViewById(R.id.authFingerprintNormalLogIn);

        // Built before initFingerprint runs, so startAuth is handed a ready callback.
        authenticationCallback = new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                textView.setText(errString);
                textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.error_color));
                textView.setVisibility(View.VISIBLE);
                // Only a lockout counts as failure. Other errors just show their message and keep
                // the user on this screen.
                if(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    failedCallback.onLoginMethodFailed("fingerprint");
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                textView.setText(helpString);
                textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.help_color));
                textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // The scan yields no secret itself. Success releases the PIN saved under
                // FINGERPRINT_PIN_ALIAS (empty if none was stored), and the activity receives it
                // as a fingerprint login.
                String pin = mSecureDataset.getString(SecureDataset.FINGERPRINT_PIN_ALIAS, "");
                completedCallback.onLoginMethodCompleted("fingerprint", pin);
            }

            @Override
            public void onAuthenticationFailed() {
                textView.setText(getString(R.string.auth_failed));
                textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.error_color));
                textView.setVisibility(View.VISIBLE);
            }
        };

        normalLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing normal login is reported through the same failure call as a lockout.
                failedCallback.onLoginMethodFailed("fingerprint");
            }
        });

        initFingerprint();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initFingerprint(){
            keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);

        if(FingerprintUtils.checkFingerprintAvailability(getContext(), keyguardManager, fingerprintManager)) {
            // Must run before cipherInit, because it sets the keyStore field that cipherInit loads
            // the key from.
            generateKey();
            if(cipherInit()) {
                cryptoObject = new FingerprintManager.CryptoObject(cipher);

                FingerprintUtils helper = new FingerprintUtils(getContext());
                cancellationSignal = helper.startAuth(fingerprintManager, cryptoObject, authenticationCallback);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the sensor listening that onViewCreated started.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        completedCallback = (OnSecurityCompletedListener) getActivity();
        failedCallback = (OnSecurityFailedListener) getActivity();
    }

    /**
     * Returns false below API 23 or when the key was permanently invalidated, such as after
     * fingerprints are enrolled or removed. Any other keystore or cipher error is rethrown as
     * RuntimeException.
     */
    public boolean cipherInit() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // The AES/CBC/PKCS7Padding transformation must match the block mode and
                    // padding the key was generated with, or init rejects the key.
                    cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Loading with null opens the Android keystore's own contents, and the key is then
                // fetched without a password.
                keyStore.load(null);
                SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
                // The key requires user authentication, so this cipher only becomes usable for
                // encryption once the fingerprint scan through the CryptoObject succeeds.
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Creates the AES key under KEY_NAME in the Android keystore, replacing any earlier key with
     * that alias. The key is limited to encrypt/decrypt in CBC mode with PKCS7 padding and
     * requires user authentication. A failure to get the KeyStore is only printed, while generator
     * and init failures are rethrown as RuntimeException.
     */
    protected void generateKey() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                } catch (NoSuchAlgorithmException |
                        NoSuchProviderException e) {
                    throw new RuntimeException("Failed to get KeyGenerator instance", e);
                }

                try {
                    keyStore.load(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        keyGenerator.init(new
                                KeyGenParameterSpec.Builder(KEY_NAME,
                                KeyProperties.PURPOSE_ENCRYPT |
                                        KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setUserAuthenticationRequired(true)
                                .setEncryptionPaddings(
                                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());
                    }
                    keyGenerator.generateKey();
                } catch (NoSuchAlgorithmException |
                        InvalidAlgorithmParameterException
                        | CertificateException | IOException exp) {
                    throw new RuntimeException(exp);
                }
            }
    }
}
