/*
 * Holds a complex number as two public doubles and prints it with the unit i, as
 * SqrtFunction.complexSqrt returns for arguments that are not positive.
 */
package equation.solver.roots;

public class Complex {
    public double real = 0, imaginary = 0;
    private String unit = "i";

    public Complex(double real) {
        this.real = real;
        this.imaginary = 0;
    }

    public Complex(double real, double imaginary) {
        this.real = real;
        this.imaginary = imaginary;
    }

    /**
     * Flips both parts in place and returns this, whereas add leaves this alone and returns a new
     * Complex.
     */
    public Complex negate() {
        real = real * -1;
        imaginary = imaginary * -1;
        return this;
    }

    public Complex add(double real) {
        real = this.real + real;
        return new Complex(real, this.imaginary);
    }

    public boolean equals(Object another) {
        if (another == null)
            return false;
        if (!Complex.class.isAssignableFrom(another.getClass()))return false;

        Complex otherComplex = (Complex) another;
        return (real == otherComplex.real && imaginary == otherComplex.imaginary);
    }

    public String toString() {
        // Zero parts are left out: 3 and 2 print as 3.0+2.0i, 0 and -2 print as -2.0i, and 0 and 0
        // print as 0.
        String answer = real != 0 ? "" + real : "";
        answer = imaginary > 0 && real != 0 ? answer + "+" + imaginary + unit :
                imaginary > 0 ? answer+"" + imaginary + unit : imaginary < 0 ? answer+"" + imaginary + unit : answer;
        return answer.equals("") ? "0" : answer;
    }
}
