package com.lorretec.mobile.viewmodels;

import android.app.Application;
import android.os.Build;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lorretec.mobile.enums.EnrolmentError;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.enums.ServerResult;
import com.lorretec.mobile.holders.RequestPhoneStatePermissionEvent;
import com.lorretec.mobile.holders.StartQrScanEvent;
import com.lorretec.mobile.holders.EnrolmentState;
import com.lorretec.mobile.manager.PermissionHelper;
import com.lorretec.mobile.messages.BaseRequestMessage;
import com.lorretec.mobile.messages.BaseResultMessage;
import com.lorretec.mobile.messages.EnrolRequestMessage;
import com.lorretec.mobile.messages.EnrolResultMessage;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.models.MassEnrolQrCode;
import com.lorretec.mobile.pinning.RequestId;
import com.lorretec.mobile.pinning.CertificatePinning;
import com.lorretec.mobile.pinning.Messaging;
import com.lorretec.mobile.pinning.RequestResult;
import com.lorretec.mobile.util.Log;
import com.lorretec.mobile.manager.JsonUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * ViewModel for the manual and QR enrolment flows.
 *
 * <p>This class exposes the mutable form state used by the two-phase manual enrolment screens and
 * also supports the mass-enrolment path that is seeded from a scanned QR code.</p>
 *
 * <p>Runtime enrolment work is performed through
 * {@link com.lorretec.mobile.pinning.Messaging}. Asynchronous outcomes are re-published on the
 * Greenrobot EventBus so that subscribers can react to the result.</p>
 */
public class EnrolViewModel extends AndroidViewModel implements Messaging.RequestCallback {

    private final MutableLiveData<String> emailAddress = new MutableLiveData<>();
    private final MutableLiveData<String> serverName = new MutableLiveData<>();
    private final MutableLiveData<String> passCode = new MutableLiveData<>();
    private final MutableLiveData<Boolean> submitEnabled = new MutableLiveData<>();
    private RequestId activeRequest;

    /**
     * Constructs a new ViewModel and initialises the form field values to their empty states.
     *
     * @param application the application context
     */
    public EnrolViewModel(Application application) {
        super(application);
        emailAddress.setValue("");
        serverName.setValue("");
        passCode.setValue("");
        submitEnabled.setValue(true);
    }

    /**
     * Reverts the pass code to empty and re-enables the submit button,
     * used when the enrolment process is reset.
     */
    private void resetPassCodeState() {
        passCode.setValue("");
        submitEnabled.setValue(true);
    }

    /**
     * Publishes the current overall enrolment outcome to the rest of the application via
     * the Greenrobot EventBus, allowing subscribers to react to the result.
     *
     * @param errorType          The validation or application-level error encountered, if any
     * @param responseCode       The response code from the server
     */
    private void postEnrolmentResult(EnrolmentError errorType, ServerResult responseCode) {
        // The status is read at posting time, so it includes any change requestComplete made just
        // before posting.
        EventBus.getDefault().postSticky(new EnrolmentState(
                Enrolment.getEnrolmentStatus(),
                errorType,
                responseCode));
    }

    /**
     * Validates the entered email address and server name and, if they are valid,
     * sends the phase-one enrolment request to the MDM server.
     *
     * @return an {@link EnrolmentError} indicating whether the request was initiated,
     * or a validation error if input was invalid
     */
    private EnrolmentError startPhaseOne() {
        EnrolmentError errorType = EnrolmentError.NO_ERROR;

        // Only one request runs at a time. activeRequest stays set until requestComplete or
        // requestFailed receives the matching result.
        if (activeRequest != null) {
            errorType = EnrolmentError.ALREADY_BUSY;
        } else {
            String emailField = emailAddress.getValue().trim();
            String serverField = serverName.getValue().trim();

            // Every slash is removed from the server name, not just trailing ones, so "a/b/"
            // becomes "ab".
            serverField = serverField.replaceAll("/", "");

            if (emailField.isEmpty()) {
                errorType = EnrolmentError.EMAIL_ADDRESS_EMPTY;
            } else if (serverField.isEmpty()) {
                errorType = EnrolmentError.SERVER_NAME_EMPTY;
            } else {
                // Email and server are stored on Enrolment before sending, while the phase-one
                // request object itself is built with no arguments.
                Enrolment.setEmailAddress(emailField);
                Enrolment.setServer(serverField);

                // The normalised server name is recorded as a Crashlytics key so crash reports
                // carry it.
                FirebaseCrashlytics.getInstance().setCustomKey("ServerName", serverField);

                // Construct the phase-one message and submit it.
                BaseRequestMessage request = new BaseRequestMessage();

                activeRequest = Messaging.send(ServerCommand.ENROL_PHASE_ONE, request, this);
            }
        }

        return errorType;
    }

    /**
     * Validates the entered pass code and, if it is valid, sends the phase-two enrolment
     * request to the MDM server. On Android 8 (API 26) or later a permission is required;
     * if it has not been granted, an event is posted instead and the request is not sent.
     *
     * @return an {@link EnrolmentError} describing the outcome, including permission needed
     * or a validation failure
     */
    public EnrolmentError startPhaseTwo() {
        EnrolmentError errorType = EnrolmentError.NO_ERROR;

        if (activeRequest != null) {
            errorType = EnrolmentError.ALREADY_BUSY;
        } else {
            String passCodeField = passCode.getValue().trim();

            if (passCodeField.isEmpty()) {
                errorType = EnrolmentError.PASS_CODE_EMPTY;
            } else {
                // On Android 8+ the permission must be granted before proceeding.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        PermissionHelper.hasPhoneStatePermission() == false) {

                    // When the permission is missing, a RequestPhoneStatePermissionEvent object goes to the default
                    // EventBus and nothing is sent. activeRequest stays null, so the call can be
                    // retried.
                    EventBus.getDefault().post(new RequestPhoneStatePermissionEvent());
                    errorType = EnrolmentError.PERMISSION_NEEDED;
                } else {
                    // Build the phase-two message from the entered pass code.
                    EnrolRequestMessage request = new EnrolRequestMessage(passCodeField);

                    // An empty push token stops the request from being sent and is reported as
                    // APPLICATION_ERROR.
                    if (request.getMdmPushToken().isEmpty()) {
                        errorType = EnrolmentError.APPLICATION_ERROR;
                    } else {
                        activeRequest = Messaging.send(ServerCommand.ENROL_PHASE_TWO, request, this);
                    }
                }
            }
        }

        return errorType;
    }

    /**
     * Returns the observable property that controls whether the enrol button is enabled.
     *
     * @return a {@link MutableLiveData} wrapping the enabled state of the submit button
     */
    public MutableLiveData<Boolean> getSubmitEnabled() {
        return submitEnabled;
    }

    /**
     * Returns the observable property holding the e-mail address entered by the user.
     *
     * @return a {@link MutableLiveData} wrapping the e-mail address string
     */
    public MutableLiveData<String> getEmailAddress() {
        return emailAddress;
    }

    /**
     * Returns the current enrolment status from the persisted {@link com.lorretec.mobile.models.Enrolment}
     * record, indicating how far the user has progressed through the enrolment workflow.
     *
     * @return the current {@link EnrolmentStatus}
     */
    public EnrolmentStatus getEnrolmentStatus() {
        return Enrolment.getEnrolmentStatus();
    }

    /**
     * Returns the observable property holding the pass code entered by the user.
     *
     * @return a {@link MutableLiveData} wrapping the pass code string
     */
    public MutableLiveData<String> getPassCode() {
        return passCode;
    }

    /**
     * Returns the observable property holding the MDM server name entered by the user.
     *
     * @return a {@link MutableLiveData} wrapping the server name string
     */
    public MutableLiveData<String> getServerName() {
        return serverName;
    }

    /**
     * Handles a mass enrolment request built from a QR code.
     * Stores the password, email address and server name from the QR code and
     * initiates the mass-enrol HTTP request.
     *
     * @param qrCode the parsed QR code payload containing enrolment credentials
     * @return an {@link EnrolmentError} indicating whether the request was initiated
     */
    public EnrolmentError enrolFromQrCode(MassEnrolQrCode qrCode) {
        EnrolmentError errorType = EnrolmentError.NO_ERROR;

        if (activeRequest != null) {
            errorType = EnrolmentError.ALREADY_BUSY;
        } else {
            String password = qrCode.getPassword();

            // QR values and the QR_CONFIGURATION status are stored before the permission check, so
            // they persist even when PERMISSION_NEEDED is returned.
            Enrolment.setServer(qrCode.getServerName());
            Enrolment.setEmailAddress(qrCode.getEmailAddress());
            Enrolment.setPassword(qrCode.getPassword());
            Enrolment.setEnrolmentStatus(EnrolmentStatus.QR_CONFIGURATION);

            // On Android 8+ the permission must be granted before proceeding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    PermissionHelper.hasPhoneStatePermission() == false) {

                // No request is sent and activeRequest stays null, so the QR enrolment can be
                // retried once the permission is granted.
                EventBus.getDefault().post(new RequestPhoneStatePermissionEvent());
                errorType = EnrolmentError.PERMISSION_NEEDED;
            } else {
                // Build the mass-enrol message from the QR code password.
                EnrolRequestMessage request = new EnrolRequestMessage(password);

                if (request.getMdmPushToken().isEmpty()) {
                    errorType = EnrolmentError.APPLICATION_ERROR;
                } else {
                    activeRequest = Messaging.send(ServerCommand.MASS_ENROL, request, this);
                }
            }
        }

        return errorType;
    }

    /**
     * Initiates the phase-one enrolment from the view. Calls {@link #startPhaseOne()} and
     * either disables the submit button to prevent double-submission or displays a toast
     * with the validation error.
     */
    public void submitPhaseOne() {
        EnrolmentError errorDisposition = startPhaseOne();

        if (errorDisposition == EnrolmentError.NO_ERROR) {
            // The button is disabled only when a request was actually sent. It is re-enabled by
            // resetPassCodeState after a reverted phase two, or through setSubmitEnabled.
            submitEnabled.setValue(false);
        } else {
            Toast.makeText(getApplication(), errorDisposition.getMessageId(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    /**
     * Handles a successful response from the enrolment service and advances local state
     * according to the response code returned by the server.
     */
    public void requestComplete(RequestResult result) {
        // Only the response for the outstanding request is processed. A response for any other
        // request is logged and leaves activeRequest and the enrolment state unchanged.
        if (result.matches(activeRequest) == false) {
            Log.warning("Unexpected HTTP response for successful request %s", result.toString());
        } else {
            // activeRequest is cleared before parsing, so a new submission is accepted even if the
            // body turns out to be unreadable.
            activeRequest = null;
            EnrolmentError errorType = EnrolmentError.NO_ERROR;
            ServerResult responseCode;

            try {
                BaseResultMessage response = JsonUtils.fromJsonBytes(result.getContent(), BaseResultMessage.class);
                responseCode = response.getResponseCode();

                Log.info("JSON response contained response code %s", responseCode);

                // CREATED marks phase one as done and SUCCESS marks enrolment as done. Every other
                // code is reported as SERVER_ERROR.
                if (responseCode == ServerResult.CREATED) {
                    Enrolment.setEnrolmentStatus(EnrolmentStatus.PHASE_ONE_COMPLETE);
                } else if (responseCode == ServerResult.SUCCESS) {
                    // Phase two completed successfully: promote the status to ENROLLED and
                    // store the enrolment metadata (location tracking, user name, etc.).
                    EnrolResultMessage enrol = JsonUtils.fromJsonBytes(result.getContent(), EnrolResultMessage.class);

                    // The same body bytes are parsed a second time as the richer result type to
                    // read the enrolment metadata.
                    Enrolment.setEnrolmentStatus(EnrolmentStatus.ENROLLED);
                    Enrolment.setSyncDeviceLocation(enrol.getSyncDeviceLocation());
                    Enrolment.setUserDisplayName(enrol.getUserDisplayName());
                    CertificatePinning.setPinningEnabled(enrol.getEnableCertificatePinning());
                } else {
                    EnrolmentStatus status = Enrolment.getEnrolmentStatus();

                    errorType = EnrolmentError.SERVER_ERROR;

                    // A failed phase-two attempt, unless access was denied, reverts the
                    // workflow to the unenrolled state and clears the pass code.
                    if ((status == EnrolmentStatus.PHASE_ONE_COMPLETE) && (responseCode != ServerResult.ACCESS_DENIED)) {
                        status = EnrolmentStatus.UNENROLLED;

                        Enrolment.setEnrolmentStatus(status);
                        resetPassCodeState();
                    }

                    // The email is cleared whenever the status ends up UNENROLLED, whether it was
                    // just reverted above or was already unenrolled before this response.
                    if (status == EnrolmentStatus.UNENROLLED) {
                        Enrolment.setEmailAddress("");
                    }
                }
            } catch (IOException error) {
                errorType = EnrolmentError.SERVER_ERROR;
                // Assigned here so responseCode always has a value for the Crashlytics keys below.
                // A parse failure is reported as FAILED.
                responseCode = ServerResult.FAILED;

                Log.error(error.getMessage());
            }

            FirebaseCrashlytics.getInstance().setCustomKey("EnrolErrorType", errorType.name());
            FirebaseCrashlytics.getInstance().setCustomKey("EnrolResponseCode", responseCode.name());

            postEnrolmentResult(errorType, responseCode);
        }
    }

    @Override
    /**
     * Maps a transport-level failure to the generic server error of the enrolment result.
     */
    public void requestFailed(RequestResult result) {
        if (result.matches(activeRequest) == false) {
            Log.warning("Unexpected HTTP response for failed request %s", result.toString());
        } else {
            activeRequest = null;
            FirebaseCrashlytics.getInstance().setCustomKey("EnrolErrorType", EnrolmentError.SERVER_ERROR.name());
            FirebaseCrashlytics.getInstance().setCustomKey("EnrolResponseCode", "");
            // A null response code marks a transport failure rather than a server reply, so
            // EnrolmentState subscribers must allow for null.
            postEnrolmentResult(EnrolmentError.SERVER_ERROR, null);
        }
    }

    /**
     * Posts a {@link StartQrScanEvent} to the Greenrobot EventBus.
     *
     * @return always {@code true}
     */
    public boolean startQrScan() {
        // Only posts the event. activeRequest and the stored enrolment values are left as they
        // are.
        EventBus.getDefault().postSticky(new StartQrScanEvent());
        return true;
    }

    /**
     * Initiates the phase-two enrolment from the view. Calls {@link #startPhaseTwo()} and
     * either disables the submit button to prevent double-submission or displays a toast
     * with the validation error.
     */
    public void submitPhaseTwo() {
        EnrolmentError errorDisposition = startPhaseTwo();

        if (errorDisposition == EnrolmentError.NO_ERROR) {
            submitEnabled.setValue(false);
        } else {
            Toast.makeText(getApplication(), errorDisposition.getMessageId(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets whether the submit button is enabled.
     *
     * @param enabled {@code true} to enable the submit button; {@code false} to disable it
     */
    public void setSubmitEnabled(Boolean enabled) {
        submitEnabled.setValue(enabled);
    }

    /**
     * Directly sets the persisted enrolment status, used to transition the workflow between phases.
     *
     * @param status the new {@link EnrolmentStatus} to persist
     */
    public void setEnrolmentStatus(EnrolmentStatus status) {
        Enrolment.setEnrolmentStatus(status);
    }
}
