/*
 * Reads and writes ECDSA keys in SSH buffers. The constructor reads a curve name and the key
 * bytes, then applies the password. The static writers emit the key type "ecdsa-sha2-" plus the
 * curve name, then the curve name, then the encoded point. A null key or buffer makes either
 * writer write nothing.
 */
package DordeNor;

import java.security.interfaces.ECPublicKey;

class EcdsaKeyEncoder extends EcdsaKeyBase {
    public EcdsaKeyEncoder(SshBuffer decoder, String password) {
        String pw;
        // Any failure reading the curve name or the key bytes is reported as error 280 with a
        // wrong-password message; the decoded curve name is also passed to decodeKey.
        try {pw = decodeCurveName(decoder.readString());} catch (Exception e) { throw new ApplicationException(280, "Error decoding key: password was incorrect."); }
        curve = lookupCurve(pw);
        try {keyData = decodeKey(decoder.readBytes(), pw);} catch (Exception e) {throw new ApplicationException(280, "Error decoding key: password was incorrect.");}
        applyPassword(password);
    }

    public static void writeEcdsaPublicKey(ECPublicKey key, SshBuffer batch) {
        if (key == null || batch == null) {
            return;
        }

        // The field size of the key's curve parameters selects both the curve name and the
        // coordinate width used to encode the point.
        int cbKey = fieldSizeOf(key.getParams());
        String formattedKey = toCurveName(EcCurves.forFieldSize(cbKey));

        batch.writeString("ecdsa-sha2-" + formattedKey);
        batch.writeString(formattedKey);
        batch.writeBytes(encodePoint(toBytes(key.getW().getAffineX()), toBytes(key.getW().getAffineY()), cbKey));
    }

    public static void writeEcdsaKey(EcKeyData eck, SshBuffer batch) {
        if (eck == null || batch == null) {
            return;
        }

        String formattedKey = toCurveName(EcCurves.forFieldSize(eck.fieldSize));

        batch.writeString("ecdsa-sha2-" + formattedKey);
        batch.writeString(formattedKey);
        batch.writeBytes(encodePoint(eck.x, eck.y, eck.fieldSize));
    }
}
