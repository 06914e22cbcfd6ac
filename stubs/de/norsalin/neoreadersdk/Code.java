// Stands in for the NeoReader SDK's Code: a decoded code's type and payload bytes.
package de.norsalin.neoreadersdk;

import java.io.Serializable;

public class Code implements Serializable
{
	private final CodeType type;
	private final byte[] code;

	public Code(CodeType type, byte[] code)
	{
		this.type = type;
		this.code = code;
	}

	public CodeType getCodeType()
	{
		return type;
	}

	public byte[] getCode()
	{
		return code;
	}
}
