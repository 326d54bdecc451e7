package com.fsn.cauly.Y;

class ay implements Runnable
{
	final ax parent;

	ay(ax parent)
	{
		this.parent = parent;
	}

	// Moves the view back and forth between the left bound and the right bound.
	@Override
	public void run()
	{
		// Direction changes only at a bound; between the bounds parent.e keeps its last value, so
		// motion continues.
		if (parent.f.leftMargin <= am.b(parent.g, parent.b))
			parent.e = true;
		else if (parent.f.leftMargin >= am.b(parent.g, parent.b) + am.b(parent.g, parent.c))
			parent.e = false;
		if (parent.e)
			parent.f.leftMargin += am.b(parent.g, 5);
		else
			parent.f.leftMargin -= am.b(parent.g, 5);
		parent.a.setLayoutParams(parent.f);
		parent.g.k.postDelayed(this, parent.d);
	}
}
