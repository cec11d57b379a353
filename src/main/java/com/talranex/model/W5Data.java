package com.talranex.model;

/**
 * A control frame for the camera's UDP protocol: head byte, body, and for frames of more than
 * two bytes a last checksum byte of 0xFF minus each body byte. [head, pix] has 2 bytes,
 * [head, pix, frame, checksum] 4, and [head, text..., checksum] carries a text.
 */
public class W5Data {
	private byte[] mData;

	/**
	 * The array is kept as given; its length fixes the frame's size and where the checksum goes.
	 */
	public W5Data(byte[] data) {
		mData = data;
	}

	public void SetControlHead(byte head) {
		mData[0] = head;
	}

	public void SetPix(byte pix) {
		mData[1] = pix;
	}

	public void SetFrame(byte frame) {
		mData[2] = frame;
	}

	/** Writes the checksum of the body already set. */
	public void SetControlCheckSum() {
		int checksum = 0xFF;
		// The body runs from index 1 to length - 2; [h, 0x10, 0x20, c] gives c = 0xFF - 0x10 -
		// 0x20 = 0xCF.
		for (int i = 1; i < mData.length - 1; i++) {
			checksum -= mData[i];
		}
		mData[mData.length - 1] = (byte) checksum;
	}

	/** Puts the text in the body and writes its checksum. */
	public void SetControlCheckSum(String text) {
		// Uses the platform's default charset; the text's bytes must fit between head and
		// checksum.
		byte[] body = text.getBytes();
		System.arraycopy(body, 0, mData, 1, body.length);
		SetControlCheckSum();
	}

	public byte[] GetControlData() {
		return mData;
	}
}
