// Stands in for the NeoReader SDK's Resolution: a width and height in pixels, ordered by pixel count.
package de.norsalin.neoreadersdk;

public class Resolution implements Comparable<Resolution>
{
	private final int width;
	private final int height;

	public Resolution(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int compareTo(Resolution r)
	{
		int c = Integer.compare(width * height, r.width * r.height);
		return c != 0 ? c : Integer.compare(width, r.width);
	}

	@Override
	public String toString()
	{
		return width + "x" + height;
	}
}
