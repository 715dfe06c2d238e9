/*
 * Cross-correlates two sample files and writes every lag, from the most negative to the most
 * positive, to OUT. open makes the longer file the sliding signal and reads the whole shorter file
 * once into impulse. Each process call then appends a block of the longer file to the input buffer
 * through setupInput and hands the complete windows to work. work computes the lags natively or in
 * Java, writes them, tracks the peak and shifts the leftover points to the front. The buffer
 * starts with numImpulse-1 zero points and is zero-padded after end of data, so the output has
 * inLen+numImpulse-1 points.
 */
package nxm.dsp.prim;

import java.util.Arrays;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Native;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Shell;

public class correlate extends Primitive {
    /**
     * Evaluated once per class; the native kernels run only when this succeeded, /NATIVE is on and
     * Native.useMath allows it.
     */
    private static boolean loaded = Shell.loadLibrary("dsp", "prim", "correlate");
    /**
     * Points per transfer; /TL replaces it and it is then capped at the longer file's length.
     */
    private int tl = 4096;
    private boolean useNative, normalize, quiet;
    private DataFile inputFile, in1File, outputFile, impulseFile, in2File;
    private Data inputData, impulseData, outputData;
    private double outXStart, maxIndex;
    private float[] inNormFactors, input, impulse, output;
    private float max;
    /**
     * unprocessed counts points held at the front of input that still start a window to compute;
     * numImpulse is the point count read from the shorter file.
     */
    private int impulseTransfer, numInput, numImpulse, unprocessed;
    /**
     * totalProcessed counts output points written so far and is used to place the peak on the
     * abscissa.
     */
    private int totalProcessed, shouldProcess;
    /**
     * done is set once the longer file reports end of data; noop is set when a read returned no
     * points.
     */
    private boolean done, noop;
    private boolean complexIn, complexImp;

    private static native int correlateNative(Object in, Object imp, Object out, int m, int n);
    private static native int normalizedCorrelateNative(Object in, Object imp, Object out, int m,
            int n, Object normFactor);

    public correlate() {
    }

    public int open() {
        totalProcessed = 0;
        maxIndex = 0;
        max = 0;
        useNative = MA.getState("/NATIVE", true) && Native.useMath && loaded;
        normalize = MA.getState("/NORMALIZE", false);
        quiet = MA.getState("/QUIET", false);
        inputFile = MA.getDataFile("IN", "1000", "S#, C#", 0);
        impulseFile = MA.getDataFile("IMPULSE", "1000", "S#, C#", 0);
        inputFile.open(131072);
        impulseFile.open(131072);
        complexIn = (inputFile.spa == 2);
        complexImp = (impulseFile.spa == 2);
        int inLen = (int) inputFile.getSize();
        int impLen = (int) impulseFile.getSize();
        if (inLen <= 0 || impLen <= 0)
            M.error("An input file is empty.  Check IN and IMPULSE.");
        // the longer file becomes in1File; swap the lengths to match
        if (inLen >= impLen) {
            in1File = inputFile;
            in2File = impulseFile;
        } else {
            in1File = impulseFile;
            in2File = inputFile;
            inLen ^= impLen;
            impLen ^= inLen;
            inLen ^= impLen;
        }
        // Differing deltas only warn; the output and the peak position use the longer file's
        // delta.
        if (in1File.getXDelta() != in2File.getXDelta())
            M.warning("Deltas are not the same");
        outputFile = MA.getDataFile("OUT", in1File, 0);
        // A complex shorter file makes the output complex, even when the longer file is real.
        if (complexIn || complexImp)
            outputFile.setFormatMode('C');
        // The first output point is the most negative lag. Both starts at 0 with a shorter file of
        // 5 points gives -4 deltas.
        outXStart = in1File.getXStart() - in2File.getXStart() - (in2File.getSize() - 1) * in1File.getXDelta();
        outputFile.setXStart(outXStart);
        // Full correlation length: a 4096-point and a 5-point file give 4100 lags.
        outputFile.setSize(inLen + impLen - 1.0);
        outputFile.open();

        tl = MA.getL("/TL", tl);
        if (tl <= 0) {
            M.error("Invalid transfer length.");
            return 9;
        }
        tl = Math.min(inLen, tl);
        impulseTransfer = impLen;
        outputData = outputFile.getDataBuffer(tl, (byte) 'F');
        impulseData = in2File.getDataBuffer(impulseTransfer, (byte) 'F');
        inputData = in1File.getDataBuffer(tl, (byte) 'F');
        setupImpulseArray();
        // Room for one block plus the carried-over points, times the values per point.
        input = new float[(tl + impulseTransfer) * in1File.spa];
        if (normalize)
            inNormFactors = new float[tl];
        // These leading zero points let the first windows start before the longer file's first
        // sample, which yields the negative lags.
        unprocessed = numImpulse - 1;
        // zero the leading overlap region of the input buffer
        for (int i = 0; i < unprocessed; ++i)
            input[i] = 0.0f;
        return 0;
    }

    public int process() {
        // pending is the number of lags that can be computed now.
        int pending = setupInput();
        // A read that returned no points yields -1 without computing anything, and noop is cleared
        // for the next call.
        if (noop) {
            noop = false;
            return -1;
        }
        // The output buffer holds tl points, so lags are computed tl at a time and the remainder
        // goes last.
        while (pending > tl)
            pending -= work(tl);
        while (pending > 0) {
            pending -= work(pending);
        }
        // 9 reports that the longer file has ended and its trailing lags are written.
        return done ? 9 : 0;
    }

    public int close() {
        if (!quiet)
            M.info("max was " + max + ", at abcissa " + maxIndex + " in the larger file");
        inputFile.close();
        impulseFile.close();
        outputFile.close();
        return 0;
    }

    private int setupInput() // append newly read samples to the input buffer
    {
        int ret = 0;
        // Reads at most tl points, and no more than the buffer has room for after the carried-over
        // points.
        int min = Math.min(input.length - unprocessed, tl);
        numInput = in1File.read(inputData, min);
        if (numInput == 0 && min > 0) {
            noop = true;
            return ret;
        }
        done = (numInput < 0);
        if (!done) {
            float[] samples = inputData.castF(true);
            // New samples go right after the carried-over points; indices count values, spa per
            // point.
            for (int j = 0, i = unprocessed * in1File.spa; j < numInput * in1File.spa; j++, i++)
                input[i] = samples[j];
            inputData.uncast(samples, false);
            unprocessed += numInput;
            // Only windows that fit completely are ready: with numImpulse 5, 4 carried points and
            // 4096 read, unprocessed is 4100 and 4096 lags are ready, leaving 4 points for the
            // next call.
            ret = Math.max(unprocessed - numImpulse + 1, 0);
        } else {
            ret = unprocessed; // PROCESS ALL UNPROCESSED
            // Zero padding past the last sample lets the last numImpulse-1 windows run off the
            // end, which yields the positive lags.
            for (int i = unprocessed * in1File.spa, max = input.length; i < max; ++i)
                input[i] = 0.0f;
        }
        return ret;
    }

    private void setupImpulseArray() {
        numImpulse = in2File.read(impulseData);
        float[] raw = impulseData.castF(true);
        // impulse is its own array, so it can be normalized in place and kept after the data
        // buffer is handed back.
        impulse = Arrays.copyOf(raw, raw.length);
        if (normalize)
            normalize(impulse, in2File.spa);
        impulseData.uncast(raw, false);
    }

    private int work(int count) {
        if (count == 0)
            return 0;
        output = outputData.castF(false);
        int produced;
        if (normalize) {
            // The factors for the count windows at the front of input must exist before either
            // normalized kernel reads them.
            getNormalizationFactors(count);
            if (useNative)
                produced = normalizedCorrelateNative(input, impulse, output, count, numImpulse,
                        inNormFactors);
            else
                produced = normalizedCorrelation(count);
        } else {
            if (useNative)
                produced = correlateNative(input, impulse, output, count, numImpulse);
            else
                produced = correlation(count);
        }
        // Each computed lag consumes one window start, so unprocessed drops by the number
        // produced.
        unprocessed -= produced;
        totalProcessed += produced;
        if (!quiet)
            updateMax(produced);
        outputData.uncast(output, true);
        outputFile.write(outputData, produced);
        // shift the unprocessed samples to the front of the buffer
        for (int i = 0, j = produced * in1File.spa; i < unprocessed * in1File.spa; ++i, ++j)
            input[i] = input[j];
        if (done) {
            // After end of data the points moved forward leave stale values behind them; zeroing
            // them keeps the padding zero for the remaining windows.
            int end = (unprocessed + produced) * in1File.spa;
            for (int i = unprocessed * in1File.spa; i < end; ++i)
                input[i] = 0.0f;
        }
        return produced;
    }

    private int normalizedCorrelation(int count) {
        // Complex outputs are the complex correlation, each point scaled by its window's factor.
        if (complexIn || complexImp) {
            correlation(count);
            for (int i = 0; i < 2 * count; ++i)
                output[i] /= inNormFactors[i / 2];
            return count;
        }
        // Real case: the same sums as correlation, each divided by its window's factor. Because
        // the impulse has zero mean, the sum over the raw window equals the sum over the
        // mean-removed window.
        int j = 0;
        double sum0, sum1, sum2, sum3;
        float imp, inVal0, inVal1, inVal2, inVal3;
        int sigJ, end = count - 4;
        // Four lags per pass share each impulse value; since end is count-4, the tail loop
        // finishes the last one to four lags.
        for (; j < end; j += 4) {
            sigJ = j;
            sum0 = sum1 = sum2 = sum3 = 0.0;
            for (int k = 0; k < numImpulse; k++, ++sigJ) {
                imp = impulse[k];
                inVal0 = input[sigJ];
                inVal1 = input[sigJ + 1];
                inVal2 = input[sigJ + 2];
                inVal3 = input[sigJ + 3];
                sum0 += inVal0 * imp;
                sum1 += inVal1 * imp;
                sum2 += inVal2 * imp;
                sum3 += inVal3 * imp;
            }
            output[j] = (float) (sum0 / inNormFactors[j]);
            output[j + 1] = (float) (sum1 / inNormFactors[j + 1]);
            output[j + 2] = (float) (sum2 / inNormFactors[j + 2]);
            output[j + 3] = (float) (sum3 / inNormFactors[j + 3]);
        }
        for (; j < count; ++j) {
            sigJ = j;
            sum0 = 0.0;
            for (int k = 0; k < numImpulse; k++, ++sigJ)
                sum0 += input[sigJ] * impulse[k];
            output[j] = (float) sum0 / inNormFactors[j];
        }
        return count;
    }

    private int correlation(int count) {
        int j = 0;
        int step = 4;
        int end = count - step;
        double sum0, sum1, sum2, sum3;
        float impR, impI; // impulse real, imag
        float inValR, inValI;
        float inValR1, inValI1;
        float imp, inVal0, inVal1, inVal2, inVal3;
        int sigJ, endK;
        // Both complex: each lag is the sum of input[j+k] times conj(impulse[k]), so real gains
        // ac+bd and imaginary gains bc-ad. j counts values, so a step of 4 computes two lags per
        // pass.
        if (this.complexIn && this.complexImp) {
            for (; j < 2 * count - step; j += step) {
                sigJ = j;
                endK = numImpulse * 2;
                sum0 = sum1 = sum2 = sum3 = 0.0;
                // sigJ advances one point per k, and the second lag of the pair reads one point
                // ahead of the first.
                for (int k = 0; k < endK; k += 2) {
                    impR = impulse[k];
                    impI = impulse[k + 1];
                    inValR = input[sigJ];
                    inValI = input[sigJ + 1];
                    sum0 += inValR * impR + inValI * impI;
                    sum1 += inValI * impR - inValR * impI;
                    sigJ += 2;
                    inValR1 = input[sigJ];
                    inValI1 = input[sigJ + 1];
                    sum2 += inValR1 * impR + inValI1 * impI;
                    sum3 += inValI1 * impR - inValR1 * impI;
                }
                output[j] = (float) sum0;
                output[j + 1] = (float) sum1;
                output[j + 2] = (float) sum2;
                output[j + 3] = (float) sum3;
            }
            // The last lag, or the last two when count is even, is computed one point at a time.
            for (; j < 2 * count; j += 2) {
                sigJ = j;
                sum0 = sum1 = 0.0;
                endK = numImpulse * 2;
                for (int k = 0; k < endK; k += 2) {
                    impR = impulse[k];
                    impI = impulse[k + 1];
                    inValR = input[sigJ];
                    inValI = input[sigJ + 1];

                    sum0 += inValR * impR + inValI * impI;
                    sum1 += inValI * impR - inValR * impI;
                    sigJ += 2;
                }
                output[j] = (float) sum0;
                output[j + 1] = (float) sum1;
            }
            return count;
        } else if (this.complexIn) {
            if (in1File.spa == 2)
                return complexInputCorrelation(count);
            return complexImpulseCorrelation(count);
        } else if (this.complexImp) {
            if (in1File.spa == 2)
                return complexInputCorrelation(count);
            return complexImpulseCorrelation(count);
        }
        // real-valued correlation over the whole block
        j = 0;
        for (; j < end; j += step) {
            sigJ = j;
            sum0 = sum1 = sum2 = sum3 = 0.0;
            for (int k = 0; k < numImpulse; k++, ++sigJ) {
                imp = impulse[k];
                inVal0 = input[sigJ];
                inVal1 = input[sigJ + 1];
                inVal2 = input[sigJ + 2];
                inVal3 = input[sigJ + 3];
                sum0 += inVal0 * imp;
                sum1 += inVal1 * imp;
                sum2 += inVal2 * imp;
                sum3 += inVal3 * imp;
            }
            output[j] = (float) sum0;
            output[j + 1] = (float) sum1;
            output[j + 2] = (float) sum2;
            output[j + 3] = (float) sum3;
        }
        for (; j < count; ++j) {
            sigJ = j;
            sum0 = 0.0;
            for (int k = 0; k < numImpulse; k++, ++sigJ)
                sum0 += input[sigJ] * impulse[k];
            output[j] = (float) sum0;
        }
        return count;
    }

    /**
     * A complex longer file by a real shorter one: the real and imaginary parts are each
     * correlated with the real impulse, and sigJ walks the interleaved pairs.
     */
    private int complexInputCorrelation(int count) {
        for (int j = 0; j < count; ++j) {
            double sumR = 0.0, sumI = 0.0;
            for (int k = 0, sigJ = 2 * j; k < numImpulse; k++, sigJ += 2) {
                sumR += input[sigJ] * impulse[k];
                sumI += input[sigJ + 1] * impulse[k];
            }
            output[2 * j] = (float) sumR;
            output[2 * j + 1] = (float) sumI;
        }
        return count;
    }

    /** A real longer file by a complex shorter one: the sum of input[j+k]*conj(impulse[k]). */
    private int complexImpulseCorrelation(int count) {
        for (int j = 0; j < count; ++j) {
            double sumR = 0.0, sumI = 0.0;
            for (int k = 0, sigJ = j; k < numImpulse; k++, sigJ++) {
                sumR += input[sigJ] * impulse[2 * k];
                sumI -= input[sigJ] * impulse[2 * k + 1];
            }
            output[2 * j] = (float) sumR;
            output[2 * j + 1] = (float) sumI;
        }
        return count;
    }

    /**
     * totalProcessed already includes this block, so subtracting count gives the block's first
     * output index. Scaled by the delta and added to outXStart, it becomes an abscissa. For
     * example, outXStart -4, delta 1, total 4096, count 4096 and i 10 give 6.
     */
    private void updateMax(int count) {
        float val;
        for (int i = 0; i < count; ++i) {
            // Only the real part of a complex output is compared; since max starts at 0, an
            // all-negative result leaves max at 0 and maxIndex at 0.
            val = output[i * outputFile.spa];
            if (val > max)
            {
                max = val;
                maxIndex = outXStart + (totalProcessed - count + i) * in1File.getXDelta();
            }
        }
    }

    /**
     * Sliding sums over numImpulse samples. Each factor is sqrt(sum |x|^2 - |sum x|^2/n), the
     * length of the mean-removed window, which matches how the impulse is normalized. A complex
     * file keeps the sum of its imaginary parts in avgI.
     */
    private void getNormalizationFactors(int count) /* Running computation */ {
        int j = 0;
        int k = numImpulse;
        int spa = in1File.spa;
        double avg, avg2, avgI;
        avg = avg2 = avgI = 0.0;
        // Seeds the sums with the first window, points 0 through numImpulse-1.
        for (int i = 0; i < numImpulse * spa; i += spa) {
            double inVal = input[i];
            avg += inVal;
            avg2 += inVal * inVal;
            if (spa == 2) {
                inVal = input[i + 1];
                avgI += inVal;
                avg2 += inVal * inVal;
            }
        }
        while (j < count) {
            // For the window 1, 2, 3: avg is 6 and avg2 is 14, so 14 - 36/3 = 2 and the factor is
            // about 1.414.
            double inVal = Math.sqrt(avg2 - avg * (avg / numImpulse) - avgI * (avgI / numImpulse));
            // A zero-energy window gets 1, so its lag is left unscaled instead of being divided by
            // zero.
            inNormFactors[j] = (inVal == 0.0) ? 1.0f : (float) inVal;
            double inVal1 = input[j * spa];
            double inVal2 = input[k * spa];
            // Moves the window one point right by adding input[k] and dropping input[j].
            avg += inVal2 - inVal1;
            avg2 += (inVal2 * inVal2) - (inVal1 * inVal1);
            if (spa == 2) {
                inVal1 = input[j * spa + 1];
                inVal2 = input[k * spa + 1];
                avgI += inVal2 - inVal1;
                avg2 += (inVal2 * inVal2) - (inVal1 * inVal1);
            }
            ++j;
            ++k;
        }
    }

    @Deprecated
    public float[] copyArray(float[] impulse) {
        return Arrays.copyOf(impulse, impulse.length);
    }

    /**
     * Sums are kept in double. A constant signal ends as all zeros and is left unscaled. With spa
     * 2 the real and imaginary parts each lose their own mean.
     */
    public void normalize(float[] sig, int spa) // remove the mean and scale to unit length, in place
    {
        int size = sig.length;
        double[] mean = new double[spa];
        for (int i = 0; i < size; ++i)
            mean[i % spa] += sig[i];
        for (int p = 0; p < spa; ++p)
            mean[p] /= (double) (size / spa);
        double len = 0.0;
        for (int i = 0; i < size; ++i) {
            double d = (double) sig[i] - mean[i % spa];
            sig[i] = (float) d;
            len += d * d;
        }
        double norm = Math.sqrt(len);
        if (norm != 0.0)
            for (int i = 0; i < size; ++i)
                sig[i] = (float) (sig[i] / norm);
    }

    static String array2String(float[] vals) {
        // Needs at least one element; the values are joined with commas.
        String s = "" + vals[0];
        for (int i = 1; i < vals.length; i++)
            s += ", " + vals[i];
        return s;
    }
}
