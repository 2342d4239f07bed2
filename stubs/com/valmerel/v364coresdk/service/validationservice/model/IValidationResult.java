// Stand-in for the V364 SDK (not served here): the outcome of validating a key on a V364, with the
// plain types that it is read through.
package com.valmerel.v364coresdk.service.validationservice.model;

import java.util.Date;

public interface IValidationResult {
    KeyInfo getKeyInfo();

    KeyValidationResultCode getKeyValidationResultCode();

    String getValidationDetails();

    Boolean getUpdateFirmwareRequested();

    String getNewFirmwareVersion();

    String getApiVersion();

    /** Null unless this validation asked for the activation pin. */
    ActivationResult getActivationResult();

    enum KeyValidationResultCode {
        OK,
        NOT_ACTIVATED
    }

    enum KeyActivationResultCode {
        OK,
        WRONG_PIN
    }

    final class KeyInfo {
        private final int batteryLevel;
        private final String fwVersion;
        private final ExtraInfo extraInfo;

        public KeyInfo(int batteryLevel, String fwVersion, ExtraInfo extraInfo) {
            this.batteryLevel = batteryLevel;
            this.fwVersion = fwVersion;
            this.extraInfo = extraInfo;
        }

        public int getBatteryLevel() {
            return batteryLevel;
        }

        public String getFwVersion() {
            return fwVersion;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }
    }

    final class ExtraInfo {
        private final Date validationEnd;
        private final Date validityStart;
        private final Date validityEnd;

        public ExtraInfo(Date validationEnd, Date validityStart, Date validityEnd) {
            this.validationEnd = validationEnd;
            this.validityStart = validityStart;
            this.validityEnd = validityEnd;
        }

        public Date getValidationEnd() {
            return validationEnd;
        }

        public Date getValidityStart() {
            return validityStart;
        }

        public Date getValidityEnd() {
            return validityEnd;
        }
    }

    final class ActivationResult {
        private final KeyActivationResultCode keyActivationResultCode;

        public ActivationResult(KeyActivationResultCode keyActivationResultCode) {
            this.keyActivationResultCode = keyActivationResultCode;
        }

        public KeyActivationResultCode getKeyActivationResultCode() {
            return keyActivationResultCode;
        }
    }
}
