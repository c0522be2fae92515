/*
 * A list of marks whose copy constructor deep-copies each mark through getCopy; a null source
 * yields an empty list.
 */
package com.torbetia.alexandrov.stalk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TextMarkArray extends ArrayList<TextMark> implements Serializable
{
	public TextMarkArray()
	{
	}

	public TextMarkArray(TextMarkArray textMarks)
	{
		if (textMarks != null)
		{
			for (TextMark textMark : textMarks)
			{
				add(textMark.getCopy());
			}
		}
	}
} // TextMarkArray
