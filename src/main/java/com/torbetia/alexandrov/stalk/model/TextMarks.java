/*
 * A list of marks; copying a null source gives an empty list, otherwise each element is cloned
 * with getCopy.
 */
package com.torbetia.alexandrov.stalk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TextMarks extends ArrayList<TextMark> implements Serializable
{
	public TextMarks()
	{
	}

	public TextMarks(TextMarks textMarks)
	{
		if (textMarks != null)
		{
			for (TextMark textMark : textMarks)
			{
				add(textMark.getCopy());
			}
		}
	}
} // TextMarks
