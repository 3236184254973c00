package com.obbedex.services.external.hex;

import java.util.Map;

public final class QrCodeWriter implements EmptyMarker {

    private static BitMatrix renderMatrix(QrCode qrCode, int outWidth, int outHeight, int quietZone) {
        ByteMatrix input = qrCode.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int qrWidth = input.getWidth();
        int qrHeight = input.getHeight();
        int borderWidth = quietZone * 2;
        int paddedWidth = qrWidth + borderWidth;
        int paddedHeight = qrHeight + quietZone * 2;
        int targetWidth = Math.max(outWidth, paddedWidth);
        int targetHeight = Math.max(outHeight, paddedHeight);
        int multiple = Math.min(targetWidth / paddedWidth, targetHeight / paddedHeight);
        int xOffset = (targetWidth - (qrWidth * multiple)) / 2;
        int yOffset = (targetHeight - (qrHeight * multiple)) / 2;
        BitMatrix output = new BitMatrix(targetWidth, targetHeight);

        int inputY = 0;
        int outputY = yOffset;
        while (inputY < qrHeight) {
            int inputX = 0;
            for (int outputX = xOffset; inputX < qrWidth; outputX += multiple) {
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
                inputX++;
            }
            inputY++;
            outputY += multiple;
        }
        return output;
    }

    public BitMatrix encode(String contents, BarcodeFormat format, int outWidth, int outHeight, Map<EncodeHintType, ?> hints) throws ExternalException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        } else if (outWidth < 0 || outHeight < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + outWidth + "x" + outHeight);
        } else {
            ErrorCorrectionLevel errorLevel = ErrorCorrectionLevel.L;
            int quietZone = 4;
            if (hints != null) {
                if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                    errorLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                }
                if (hints.containsKey(EncodeHintType.MARGIN)) {
                    quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                }
            }
            return renderMatrix(QrEncoder.encode(contents, errorLevel, hints), outWidth, outHeight, quietZone);
        }
    }
}
