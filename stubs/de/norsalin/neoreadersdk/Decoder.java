// Stands in for the NeoReader SDK's Decoder, whose engines are native code that can't be had: it hands
// each grey (or NV21) frame on to ZXing's readers. It works only for a valid licence that unlocks the
// viewfinder.
package de.norsalin.neoreadersdk;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Decoder
{
	public Decoder(License license) throws InsufficientLicenseException
	{
		if (!license.isValid() || !license.isViewfinderUnlocked()) {
			throw new InsufficientLicenseException("license does not unlock decoding");
		}
	}

	public Code decode1D(byte[] frame, Resolution r)
	{
		return decode(new MultiFormatOneDReader(null), frame, r);
	}

	public Code decodeDataMatrix(byte[] frame, Resolution r)
	{
		return decode(new DataMatrixReader(), frame, r);
	}

	public Code decodeQR(byte[] frame, Resolution r)
	{
		return decode(new QRCodeReader(), frame, r);
	}

	public Code decodeAztec(byte[] frame, Resolution r)
	{
		return decode(new AztecReader(), frame, r);
	}

	public Code decodePDF417(byte[] frame, Resolution r)
	{
		return decode(new PDF417Reader(), frame, r);
	}

	/**
	 * The frame's first width*height bytes are its luminance. The payload is the code's one byte
	 * segment as it stands, else its text in UTF-8.
	 */
	private static Code decode(Reader reader, byte[] frame, Resolution r)
	{
		int w = r.getWidth(), h = r.getHeight();
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(frame, w, h, 0, 0, w, h, false))));
		} catch (ReaderException e) {
			return new Code(CodeType.NO_CODE, null);
		}
		Map<ResultMetadataType, Object> meta = result.getResultMetadata();
		List<?> segments = meta == null ? null : (List<?>) meta.get(ResultMetadataType.BYTE_SEGMENTS);
		byte[] payload = segments != null && segments.size() == 1 ? (byte[]) segments.get(0) : result.getText().getBytes(StandardCharsets.UTF_8);
		return new Code(codeType(result.getBarcodeFormat()), payload);
	}

	private static CodeType codeType(BarcodeFormat format)
	{
		switch (format) {
		case QR_CODE:
			return CodeType.QR;
		case DATA_MATRIX:
			return CodeType.DM;
		case PDF_417:
			return CodeType.PDF417;
		case ITF:
			return CodeType.CODE_INTERLEAVED;
		case CODABAR:
			return CodeType.CODE_CODABAR;
		default:
			try {
				// AZTEC, UPC_A, UPC_E, EAN_13, EAN_8, CODE_39, CODE_93 and CODE_128 share their names
				return CodeType.valueOf(format.name());
			} catch (IllegalArgumentException e) {
				return CodeType.UNKNOWN_CODE;
			}
		}
	}
}
