package com.landalia.data;

/**
 * Open-door info commands: 'I','P','C','1', 0x09, cRequestedAction, cIsNeedPassWord and
 * dwEncryptionNumber as four bytes, low byte first.
 */
public class NewCmdData {
	public static final byte CMD_OPEN_DOOR_INFO = 0x09;

	public static class ModifyOpenDoorInfoReq {
		public byte cRequestedAction;
		public byte cIsNeedPassWord;
		public int dwEncryptionNumber;

		public byte[] toBytes() {
			return new byte[] { 'I', 'P', 'C', '1', CMD_OPEN_DOOR_INFO,
					cRequestedAction, cIsNeedPassWord,
					(byte) dwEncryptionNumber, (byte) (dwEncryptionNumber >> 8),
					(byte) (dwEncryptionNumber >> 16),
					(byte) (dwEncryptionNumber >> 24) };
		}
	}

	/**
	 * The query: action 0, no flag, no number.
	 */
	public static class GetOpenDoorInfoReq extends ModifyOpenDoorInfoReq {
	}
}
