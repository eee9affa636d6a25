package DordeNor;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A deflate Huffman code over an alphabet: the symbols' frequencies, the code lengths
 * built from them, and the canonical codes written from the lengths (RFC 1951, 3.2.2).
 */
class CodeTree
{
	/** The code length of each symbol; 0 for a symbol without a code. */
	byte[] data;

	/** How often each symbol occurs. */
	int[] frequencies;

	private final int maxLength;
	private int[] codes;
	private BitWriter output;

	/**
	 * @param alphabetSize the number of symbols.
	 * @param maxLength the longest code allowed, in bits.
	 */
	public CodeTree(int alphabetSize, int maxLength)
	{
		this.data = new byte[alphabetSize];
		this.frequencies = new int[alphabetSize];
		this.maxLength = maxLength;
	}

	/**
	 * Sets the code lengths of a Huffman code for the frequencies. While a code would be longer
	 * than the limit, the frequencies are halved (keeping every used symbol) and the code built again.
	 */
	public void build()
	{
		int[] weights = frequencies.clone();
		while (!assignLengths(weights))
		{
			for (int i = 0; i < weights.length; i++)
			{
				weights[i] = (weights[i] + 1) / 2;
			}
		}
	}

	private boolean assignLengths(int[] weights)
	{
		int n = weights.length;
		int[] weight = new int[2 * n];
		int[] parent = new int[2 * n];
		PriorityQueue<Integer> queue = new PriorityQueue<>((a, b) -> weight[a] != weight[b] ? Integer.compare(weight[a], weight[b]) : Integer.compare(a, b));
		for (int i = 0; i < n; i++)
		{
			if (weights[i] > 0)
			{
				weight[i] = weights[i];
				queue.add(i);
			}
		}
		Arrays.fill(data, (byte) 0);
		if (queue.size() == 1)
		{
			data[queue.peek()] = 1;
			return true;
		}
		int next = n;
		while (queue.size() > 1)
		{
			int a = queue.poll(), b = queue.poll();
			weight[next] = weight[a] + weight[b];
			parent[a] = next;
			parent[b] = next;
			queue.add(next++);
		}
		for (int i = 0; i < n; i++)
		{
			if (weights[i] > 0)
			{
				int length = 0;
				for (int j = i; j != next - 1; j = parent[j])
				{
					length++;
				}
				if (length > maxLength)
				{
					return false;
				}
				data[i] = (byte) length;
			}
		}
		return true;
	}

	/**
	 * Starts writing codes of this tree to <code>output</code>: sets the canonical codes of the lengths.
	 */
	public void writeStart(BitWriter output)
	{
		int[] count = new int[16];
		int[] nextCode = new int[16];
		for (byte length : data)
		{
			count[length]++;
		}
		int code = 0;
		for (int bits = 1; bits < 16; bits++)
		{
			nextCode[bits] = code;
			code += count[bits] << (16 - bits);
		}
		codes = new int[data.length];
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] > 0)
			{
				codes[i] = BitReverser.a(nextCode[data[i]]);
				nextCode[data[i]] += 1 << (16 - data[i]);
			}
		}
		this.output = output;
	}

	/**
	 * Writes the code of <code>symbol</code>.
	 */
	public void writeCode(int symbol)
	{
		output.writeBits(codes[symbol], data[symbol]);
	}
}
