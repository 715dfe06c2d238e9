/*
 * Holds a mutable complex number as two single-precision floats, with static helpers that compute
 * sums, products, quotients and magnitudes from separate real and imaginary parts. Most results
 * are written into a Complex passed in by the caller rather than returned, so one object can be
 * reused as scratch storage. The instance methods overwrite this object in place by passing itself
 * as that target.
 */
package nxm.ucl.lib;

/**
 * <p>This class represents a complex number without the complexities of the
 * Java API. There is also a number of static methods that work on the core
 * classes which do not provide explicit support for complex numbers.
 */
public class Complex {

   /**
    * Public and mutable; the in-place methods below change these fields directly.
    */
   public float real;
   public float imag;

   public Complex() {
      this(0, 0);
   }

   public Complex(float r, float i) {
      this.real = r;
      this.imag = i;
   }

   public Complex(double r, double i) {
      this.real = (float) r;
      this.imag = (float) i;
   }

   public Complex(Complex c) {
      this(c.real(), c.imag());
   }

   public float real() {
      return real;
   }

   public float imag() {
      return imag;
   }

   public void add(Complex c) {
      add(real, imag, c.real(), c.imag(), this);
   }

   public void mult(Complex c) {
      // The new real part is held in a temporary because the imaginary formula still needs the old
      // real value; for (1+2i)(3+4i) this gives real 3-8 = -5 and imag 4+6 = 10.
      float tempReal = real * c.real() - imag * c.imag();
      imag = real * c.imag() + imag * c.real();
      real = tempReal;
   }

   public void div(float b) {
      div(real, imag, b, this);
   }

   public void abs(float b) {
      real = abs(real, imag);
      imag = 0;
   }

   public static void mult(float real, float imag, float b, Complex result) {
      result.real = real * b;
      result.imag = imag * b;
   }

   public static void mult(float real1, float imag1, float real2, float imag2, Complex result) {
      result.real = real1 * real2 - imag1 * imag2;
      result.imag = real1 * imag2 + imag1 * real2;
   }

   public static void add(float real1, float imag1, float real2, float imag2, Complex result) {
      result.real = real1 + real2;
      result.imag = imag1 + imag2;
   }

   public static void div(float real, float imag, float b, Complex result) {
      result.real = real / b;
      result.imag = imag / b;
   }

   public static void divide(float real, float imag, float b, Complex result) {
      div(real, imag, b, result);
   }

   public static float abs(float real, float imag) {
      return (float) Math.sqrt(real * real + imag * imag);
   }

   public static float cabs(float real, float imag) {
      return abs(real, imag);
   }
}
