package com.obbedex.services.external.hex;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.Map;

/**
 * Turns text into a QR module grid. The encoding itself is done by the zxing core library; the
 * result is copied into this package's ByteMatrix.
 */
public final class QrEncoder {

    private QrEncoder() {
    }

    public static QrCode encode(String content, ErrorCorrectionLevel level, Map<EncodeHintType, ?> hints) throws ExternalException {
        com.google.zxing.qrcode.encoder.QRCode code;
        try {
            code = Encoder.encode(content, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.valueOf(level.name()));
        } catch (WriterException e) {
            throw new ExternalException(e);
        }
        com.google.zxing.qrcode.encoder.ByteMatrix source = code.getMatrix();
        ByteMatrix matrix = new ByteMatrix(source.getWidth(), source.getHeight());
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                matrix.set(x, y, source.get(x, y) == 1);
            }
        }
        return new QrCode(matrix);
    }
}
