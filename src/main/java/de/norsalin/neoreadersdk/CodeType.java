/*
 * Enumerates barcode and code kinds, each tied to a fixed integer id, and converts in both
 * directions: value() gives a constant's id, and Factory turns an id back into its constant
 * through a switch. Every constant's id has its own case, so Factory(c.value()) returns c for each
 * constant, while an id with no constant yields null.
 */
package de.norsalin.neoreadersdk;

public enum CodeType {
    /**
     * The ids run from -1 up to 20 without gaps, then jump to 99, so 21 through 98 and anything
     * below -1 match no constant.
     */
    ERR                     (-1),
    NO_CODE                 ( 0 ),
    UNKNOWN_CODE            ( 1 ),
    UPC_A                   ( 2 ),
    UPC_E                   ( 3 ),
    EAN_13                  ( 4 ),
    EAN_8                   ( 5 ),
    JAN_13                  ( 6 ),
    JAN_8                   ( 7 ),
    CODE_11                 ( 8 ),
    CODE_39                 ( 9 ),
    CODE_93                 ( 10 ),
    CODE_128                ( 11 ),
    CODE_INTERLEAVED        ( 12 ),
    CODE_CODABAR            ( 13 ),
    CODE_SCANLET            ( 14 ),
    CODE_CHINESE_POST_CODE  ( 15 ),
    DM                      ( 16 ),
    QR                      ( 17 ),
    AZTEC                   ( 18 ),
    OCR                     ( 19 ),
    PDF417                  ( 20 ),
    MANUAL_CODE             ( 99 );


    /**
     * Set once by the constructor from the number written beside each constant, and never changed
     * afterwards.
     */
    private final int value;

    CodeType(int _value) {
        this.value = _value;
    }

    public final int value() {
        return value;
    }

    // factory
    public static CodeType Factory(int code) {
        // Starts as null so that an id with no matching case falls through to the return
        // unchanged.
        CodeType codeType = null;
        switch (code) {
            case 0:
                codeType = NO_CODE;
                break;
            case 1:
                codeType = UNKNOWN_CODE;
                break;
            case 2:
                codeType = UPC_A;
                break;
            case 3:
                codeType = UPC_E;
                break;
            case 4:
                codeType = EAN_13;
                break;
            case 5:
                codeType = EAN_8;
                break;
            case 6:
                codeType = JAN_13;
                break;
            case 7:
                codeType = JAN_8;
                break;
            case 8:
                codeType = CODE_11;
                break;
            case 9:
                codeType = CODE_39;
                break;
            case 10:
                codeType = CODE_93;
                break;
            case 11:
                codeType = CODE_128;
                break;
            case 12:
                codeType = CODE_INTERLEAVED;
                break;
            case 13:
                codeType = CODE_CODABAR;
                break;
            case 14:
                codeType = CODE_SCANLET;
                break;
            case 15:
                codeType = CODE_CHINESE_POST_CODE;
                break;
            case 16:
                codeType = DM;
                break;
            case 17:
                codeType = QR;
                break;
            case 18:
                codeType = AZTEC;
                break;
            case 19:
                codeType = OCR;
                break;
            case 20:
                codeType = PDF417;
                break;
            case 99:
                codeType = MANUAL_CODE;
                break;
            case -1:
                codeType = ERR;
                break;

            // For example, 21 or 100 land here and give null, not UNKNOWN_CODE, so callers must
            // check the result for null.
            default:
                break;
        }
        return codeType;
    }

}
