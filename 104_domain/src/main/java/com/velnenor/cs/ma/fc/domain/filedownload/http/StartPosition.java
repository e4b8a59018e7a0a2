package com.velnenor.cs.ma.fc.domain.filedownload.http;

/**
 * The start position for a download.<br>
 * Tells how much content has been requested using the Range HTTP request-header.<br>
 * If offset = partNbr = 0 the whole content would be requested from the
 * beginning.
 *
 * @param <T> Part verifier type, the internal type of the verification mechanism.
 */
public class StartPosition <T> {

	/**
	 * Byte offset inside part aPartNbr. The absolute file position is aPrecedingPartsLength +
	 * aOffset.
	 */
	private final long aOffset;
	private final int aPartNbr;
	private final long aPrecedingPartsLength;
	private final T aPartVerifier;

    /**
     * @param partNbr the part nbr
     * @param offset the offset
     * @param precedingPartsLength the length of all parts preceding this position
     * @param partVerifier the verification method for the part
     */
    public StartPosition(int partNbr, long offset, long precedingPartsLength,
            T partVerifier) {
        aPartNbr = partNbr;
        aOffset = offset;
        aPrecedingPartsLength = precedingPartsLength;
        aPartVerifier = partVerifier;
    }

    /**
     * @return the partVerifier
     */
    public T getPartVerifier() {
        return aPartVerifier;
    }

	/**
	 * Get the number of the part where to continue the download.
	 *
	 * @return the part number
	 */
	public int getPartNbr() {
		return aPartNbr;
	}

	/**
	 * @return True if this is a resume position.
	 */
	public boolean isResume() {
        // Any non-zero part number or offset counts as a resume. A position at part 0, offset 0
        // means a download from the start, so the Range header can be left out.
        return aPartNbr > 0 || aOffset > 0;
    }

    /**
     * Get the offset into the part where to continue the download.
	 *
	 * @return the offset
	 */
	public long getOffset() {
		return aOffset;
	}

	/**
	 * @return the combined length of all parts fully preceding this.
	 */
	public long getPrecedingPartsLength() {
        return aPrecedingPartsLength;
	}

	@Override
	public String toString() {
	    // A fresh position prints only a fixed text, because all three of its numbers are zero.
	    if(isResume()) {
	        StringBuilder sb = new StringBuilder();
	        sb.append("StartPosition: part=");
	        sb.append(aPartNbr);
	        sb.append(" offset=");
	        sb.append(aOffset);
	        sb.append(" preceding parts length=");
	        sb.append(aPrecedingPartsLength);
	        return sb.toString();
	    } else {
	        return "StartPosition: From the beginning";
	    }
	}
}
