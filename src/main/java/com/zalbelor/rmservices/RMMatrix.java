/*
 * Wraps a native matrix of six doubles named A to F, each read and written through its own native
 * getter and setter. An object comes from a new native matrix, from an existing pointer, or from
 * setHandle, which maps zero to null. No value is cached in Java, so every get reads native state.
 */
package com.zalbelor.rmservices;

public class RMMatrix extends RMShadow
{
	
	/**
	 * Package-private, so outside this package setHandle is the way to wrap an existing pointer.
	 */
	RMMatrix(long pointer)
	{
		super(pointer);
	}
	
	RMMatrix()
	{
		super(_newMatrix());
	}

	public static RMMatrix setHandle(long shadowPointer)
	{
		return (shadowPointer == 0) ? null : new RMMatrix(shadowPointer);
	}

	/*  EXTERNAL METHODS */

    @Override
    public String toString()
    {
		// Makes six native reads; values 1, 0, 0, 1, 0, 0 print as [1.0,0.0,0.0,1.0,0.0,0.0].
		return "[" + getA() + "," + getB() + "," + getC() + "," + getD() + "," + getE() + "," + getF() + "]";
	}
	
    public double getA()
    {
		return _getA(getHandle());
	}
	
    public void setA(double a)
    {
		// Stored only on the native side; there is no Java copy to update.
		_setA(getHandle(), a);
	}

    public double getB()
    {
		return _getB(getHandle());
	}
	
    public void setB(double b)
    {
		_setB(getHandle(), b);
	}

    public double getC()
    {
		return _getC(getHandle());
	}

    public void setC(double c)
    {
		_setC(getHandle(), c);
	}

    public double getD()
    {
		return _getD(getHandle());
	}
	
    public void setD(double d)
    {
		_setD(getHandle(), d);
	}

    public double getE()
    {
		return _getE(getHandle());
	}

    public void setE(double e)
    {
		_setE(getHandle(), e);
	}

    public double getF()
    {
		return _getF(getHandle());
	}
	
    public void setF(double f)
    {
		_setF(getHandle(), f);
	}
	
	
	/* INTERNAL METHODS */
	
	@Override
	protected void disposeShadow()
	{
		_disposeShadow(getHandle());
	}

	private static native long _newMatrix();
	private static native void _disposeShadow(long shadowPointer);

	private static native double _getA(long shadowPointer);
	private static native void _setA(long shadowPointer, double value);
	
	private static native double _getB(long shadowPointer);
	private static native void _setB(long shadowPointer, double value);

	private static native double _getC(long shadowPointer);
	private static native void _setC(long shadowPointer, double value);
	
	private static native double _getD(long shadowPointer);
	private static native void _setD(long shadowPointer, double value);
	
	private static native double _getE(long shadowPointer);
	private static native void _setE(long shadowPointer, double value);

	private static native double _getF(long shadowPointer);
	private static native void _setF(long shadowPointer, double value);

}
