package com.velnenor.cs.memstick.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.memstick.api.FATBootStructureException;
import com.velnenor.cs.memstick.api.MemStickException;
import com.velnenor.cs.memstick.internal.MemStickErrorCodes;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Provides an API to fetch different information from the supplied mem stick image.
 */
public class MemStickImage {
    /**
     * The memstick blocksize.
     */
    public static final int MEM_STICK_BLOCK_SIZE = 512;

    /**
     * The image type constant. Type is undefined.
     */
    public static final int IMAGE_TYPE_UNDEFINED = -1;

    /**
     * The image type constant. Type is B01 Image.
     */
    public static final int IMAGE_TYPE_B01_IMAGE = 0;

    /**
     * The image type constant. Type is Data image.
     */
    public static final int IMAGE_TYPE_DATA_IMAGE = 2;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private BufferedInputStream aBufferedMemStickImageInputStream = null;

    private int aImageType = IMAGE_TYPE_UNDEFINED;
    private int aFatStartAddress = 0;
    private FATBootStructure aFATBootStructure = null;
    private B01Parser aB01Parser = null;
    private boolean aIsScaled = false;
    private byte[] aRawB01DataBuffer = new byte[0]; // Used to store remainders of B0X data.
    private long aFileSize;

    /**
     * Creates a mem stick image instance that is based upon the data in the supplied stream.
     *
     * @param in
     *            A data stream with mem stick data.
     * @param fileSize
     *            The file size of the actual file.
     * @throws IOException
     *             If anything unexpected happens during image creation and verification.
     * @throws MemStickException
     *             If anything unexpected happens during image creation and verification.
     * @throws FATBootStructureException
     *             If anything unexpected happens during image creation and verification.
     */
    public MemStickImage(InputStream in, long fileSize) throws IOException,
            MemStickException, FATBootStructureException {
        aLogger.debug("Creating MemStickImage with file size: " + fileSize);
        // Construction and verification run inside this lock, so the synchronized getters cannot
        // see a half-built instance; the constructor only completes once the image has been
        // recognised and its FAT boot structure built.
        synchronized (this) {
            if (in == null) {
                String text = "Mem stick image stream not present.";
                aLogger.error(MemStickErrorCodes.EC_C1_000, text);
                throw new MemStickException(text);
            }
            /*
             * Create buffered stream for given memstick image stream and mark at the start of the
             * data stream. 512 bytes * 3 = 1536
             */
            aBufferedMemStickImageInputStream = new BufferedInputStream(in, MemStickImage.MEM_STICK_BLOCK_SIZE * 3);
            if (aBufferedMemStickImageInputStream.markSupported()) {
                // The 1536-byte mark limit matches the buffer size and covers the three blocks
                // read for a B01 image. Every later resetImageStream relies on this mark, so
                // reading past 1536 bytes before a reset invalidates it.
                aBufferedMemStickImageInputStream.mark(MemStickImage.MEM_STICK_BLOCK_SIZE * 3);
            } else {
                aLogger.warn(MemStickErrorCodes.EC_C1_01E,
                        "Could not mark the mem stick input stream. " +
                        "Mark not supported.");
            }
            aFileSize = fileSize;
            verifyImage();
        }
    }

    /**
     * Extracts the type of image and verifies all the contents.
     *
     * @throws MemStickException
     *             Thrown if anything unexpected happens while parsing image.
     * @throws IOException
     *             Thrown upon read errors during the verification.
     * @throws FATBootStructureException
     *             Thrown if something unexpected happens during the creation of the
     *             FATBootStructure class.
     */
    private void verifyImage() throws MemStickException, IOException, FATBootStructureException {
        byte[] blockSizeData = new byte[MemStickImage.MEM_STICK_BLOCK_SIZE];
        if (readData(blockSizeData, 0) != MemStickImage.MEM_STICK_BLOCK_SIZE) {
            String text = "Failed to read the first block " +
                    "(" + MemStickImage.MEM_STICK_BLOCK_SIZE + " bytes) from Image.";
            aLogger.error(MemStickErrorCodes.EC_C1_001, text);
            throw new MemStickException(text);
        }
        /**
         * Check image type here.
         */
        switch (getImageType(blockSizeData)) {
            case IMAGE_TYPE_B01_IMAGE:
                byte[] secondBlockSizeData =
                        new byte[MemStickImage.MEM_STICK_BLOCK_SIZE * 3];
                // The first block was already consumed while detecting the type. Resetting to the
                // mark lets the B01 path read 1536 bytes from the very start of the image.
                resetImageStream();
                if (readData(secondBlockSizeData, 0) != secondBlockSizeData.length) {
                    String text = "Failed to read the second block from B01 image.";
                    aLogger.error(MemStickErrorCodes.EC_C1_00A, text);
                    throw new MemStickException(text);
                }
                verifyB01Image(secondBlockSizeData);
                break;
            case IMAGE_TYPE_DATA_IMAGE:
                verifyDataImage(blockSizeData);
                break;
            case IMAGE_TYPE_UNDEFINED:
            default:
                String text = "Failed to determine image type.";
                aLogger.error(MemStickErrorCodes.EC_C1_018, text);
                throw new FATBootStructureException(text);
        }
    }

    /**
     * Method performs a verification for images that have type DATA_IMAGE. It checks if a MBR is
     * present, then using this verify the FAT and creating the FATBootStructure instance.
     *
     * @param dataOfFirstBlock
     *            The first MEM_STICK_BLOCK_SIZE bytes of image data.
     * @throws MemStickException
     *             Thrown if image parser gets mismatching data.
     * @throws IOException
     *             If anything unexpected happens while reading from stream.
     * @throws FATBootStructureException
     *             If anything unexpected happens during the creation of FATBootStructure class.
     */
    private void verifyDataImage(byte[] dataOfFirstBlock)
            throws MemStickException, IOException, FATBootStructureException {
        aImageType = IMAGE_TYPE_DATA_IMAGE;
        if (hasMBR(dataOfFirstBlock)) {
            aLogger.debug("Image contains a Master Boot Record. " + "Need to calculate start of FAT.");
            aFatStartAddress = toFatStartAddress(getStartSectorFromMBR(dataOfFirstBlock));
            aLogger.debug("New start address of FAT is: " + aFatStartAddress);
            // The stream sits just after the first block, so it is rewound before skipping
            // aFatStartAddress bytes to reach the partition boot record. The byte count this read
            // returns is not checked.
            resetImageStream();
            readData(dataOfFirstBlock, aFatStartAddress);
        }
        aFATBootStructure = createFatBootStructure(dataOfFirstBlock);
    }

    /**
     * Method performs a verification for images that have type B01_IMAGE. It evokes the B01 parser
     * to parse the first 512 * 3 bytes of the image stream, checks if a MBR is present or not, then
     * using this verify the FAT and create the FATBootStructure instance.
     *
     * @param dataOfSecondBlock
     *            The first 512 * 3 bytes of raw B01 image data.
     * @throws FATBootStructureException
     *             If anything unexpected happens during the creation of FATBootStructure class.
     */
    private void verifyB01Image(byte[] dataOfSecondBlock) throws FATBootStructureException {
        // The parsed key block is 1024 bytes, which is two blocks, so an MBR partition must start
        // within sector 0 or 1 of it; the check below rejects anything beyond that.
        byte[] keyBlock =
                new byte[MemStickImage.MEM_STICK_BLOCK_SIZE * 2];
        aB01Parser = new B01Parser();
        aB01Parser.parseB01Data(dataOfSecondBlock, 0, keyBlock);

        aImageType = IMAGE_TYPE_B01_IMAGE;
        if (hasMBR(keyBlock)) {
            aLogger.debug("Image contains a Master Boot Record. " + "Need to calculate start of FAT.");
            aFatStartAddress = toFatStartAddress(getStartSectorFromMBR(keyBlock));
            // The FAT boot record can only be taken from the parsed key block; any start at or
            // beyond its 1024 bytes cannot be served from data already read.
            if (aFatStartAddress >= keyBlock.length) {
                String text = "Start address of FAT " + aFatStartAddress
                        + " is outside of the parsed B01 data.";
                aLogger.error(MemStickErrorCodes.EC_C1_004, text);
                throw new FATBootStructureException(text);
            }
        }
        aLogger.debug("Start address of FAT is: " + aFatStartAddress);
        aFATBootStructure =
                createFatBootStructure(ArrayUtils.getSubByteArray(keyBlock, aFatStartAddress,
                        keyBlock.length - aFatStartAddress));
    }

    private static int toFatStartAddress(int startSector) throws FATBootStructureException {
        // This upper bound keeps startSector * 512 within int range. Example: the largest value
        // accepted is 4194303, which gives 2147483136.
        if (startSector < 0 || startSector > Integer.MAX_VALUE / MemStickImage.MEM_STICK_BLOCK_SIZE) {
            String text = "Invalid start sector in Master Boot Record: " + startSector;
            aLogger.error(MemStickErrorCodes.EC_C1_004, text);
            throw new FATBootStructureException(text);
        }
        return startSector * MemStickImage.MEM_STICK_BLOCK_SIZE;
    }

    /**
     * Parses the supplied key data and creates the correct FATBootStructure subclass instance.
     *
     * @param fatBootData
     *            The byte data to parse.
     * @return The subclass of FATBootStructure class
     * @throws FATBootStructureException
     *             If anything unexpected happens during the creation of FATBootStructure class.
     */
    private FATBootStructure createFatBootStructure(byte[] fatBootData)
            throws FATBootStructureException {
        FATBootStructure fatBootStructure = null;
        switch (getFATType(fatBootData)) {
            case FATBootStructure.BOOT_STRUCTURE_TYPE_1216:
                aLogger.debug("FAT type is FAT12 or FAT16");
                fatBootStructure = new FATBootStructure1216(fatBootData);
                break;
            case FATBootStructure.BOOT_STRUCTURE_TYPE_32:
                aLogger.debug("FAT type is FAT32");
                fatBootStructure = new FATBootStructure32(fatBootData);
                break;
            default:
                String text = "Failed to determine FAT type.";
                aLogger.error(MemStickErrorCodes.EC_C1_004, text);
                throw new FATBootStructureException(text);
        }
        return fatBootStructure;
    }

    /**
     * Determines if the supplied data array represents a fat12/16, fat32 or unknown partition boot
     * record.
     *
     * @param parseData
     *            The buffer to parse
     * @return 1 for FAT12/FAT16, 2 for FAT32, 0 if unknown.
     */
    public static int getFATType(byte[] parseData) {
        int fatType = FATBootStructure.BOOT_STRUCTURE_TYPE_UNKNOWN;
        // Data shorter than 36 bytes, or null, yields 0, and createFatBootStructure turns that
        // into an exception.
        if (parseData != null && parseData.length >= FATBootStructure.BOOT_STRUCTURE_COMMON_PART_SIZE) {
            // A non-zero 16-bit FAT size at offset 22 means FAT12/16; a zero value is taken as
            // FAT32. There is no further check on the FAT32 path.
            if (getBPBFATSz16(parseData) != 0) {
                fatType = FATBootStructure.BOOT_STRUCTURE_TYPE_1216;
            } else {
                fatType = FATBootStructure.BOOT_STRUCTURE_TYPE_32;
            }
        }
        return fatType;
    }

    private static int getBPBFATSz16(byte[] parseData) {
        return ByteUtils.bytesToInt(ByteUtils.getSubByteArray(parseData, 22, 2), true);
    }

    /**
     * Parses the supplied byte array and searches for the start sector of the FAT, by checking the
     * proper location in the Master Boot Record (sector_start field of the partition). Checks if
     * MBR exists by first calling MemStickImage.hasMBR().
     *
     * @param data
     *            The data to parse.
     * @return The sector start found in the MBR.
     */
    private int getStartSectorFromMBR(byte[] data) {
        int fatStart = 0;

        if (hasMBR(data)) {
            // The MBR fields are little-endian. A fourth byte of 0x80 or more wraps the sum to a
            // negative value, which toFatStartAddress then rejects.
            fatStart =
                    (ByteUtils.signedByteToUnsignedByte(data[454]) << 0)
                    + (ByteUtils.signedByteToUnsignedByte(data[455]) << 8)
                    + (ByteUtils.signedByteToUnsignedByte(data[456]) << 16)
                    + (ByteUtils.signedByteToUnsignedByte(data[457]) << 24);
        }
        return fatStart;
    }

    /**
     * Checks if real there is a Master Boot Record (MBR) at the start of the provided input data.
     *
     * @param data
     *            The data to check.
     * @return True if an existing MBR is found, otherwise False.
     */
    private boolean hasMBR(byte[] data) {
        boolean hasMbr = false;
        // An MBR is recognised only when byte 446 is 0x80 and the 0x55 0xAA signature sits at 510
        // and 511. Arrays shorter than 512 bytes never match.
        if (data != null && data.length >= MemStickImage.MEM_STICK_BLOCK_SIZE) {
            hasMbr = (ByteUtils.signedByteToUnsignedByte(data[446]) == 0x80)
                    && (ByteUtils.signedByteToUnsignedByte(data[510]) == 0x55)
                    && (ByteUtils.signedByteToUnsignedByte(data[511]) == 0xAA);
        }
        return hasMbr;
    }

    /**
     * Determines type of mem stick image: <br>
     * IMAGE_TYPE_DATA_IMAGE or <br>
     * IMAGE_TYPE_B01_IMAGE.
     *
     * @param blockSizeData
     *            The data to parse.
     * @return The type of image that belongs to this mem stick image.
     */
    private int getImageType(byte[] blockSizeData) {
        int imageType = IMAGE_TYPE_UNDEFINED;
        // The data-image test matches either 0xEB ?? 0x90 or a leading 0xE9. Java's && binds
        // tighter than ||, so the 0xE9 case is tested on its own.
        if (ByteUtils.signedByteToUnsignedByte(blockSizeData[0]) == 'S'
                && ByteUtils.signedByteToUnsignedByte(blockSizeData[1]) == '0') {
            imageType = IMAGE_TYPE_B01_IMAGE;
        } else if (ByteUtils.signedByteToUnsignedByte(blockSizeData[0]) == 0xEB
                && ByteUtils.signedByteToUnsignedByte(blockSizeData[2]) == 0x90
                || ByteUtils.signedByteToUnsignedByte(blockSizeData[0]) == 0xE9) {
            imageType = IMAGE_TYPE_DATA_IMAGE;
            aLogger.info("Image type is FAT with a regular Partition Boot Record");
        } else {
            aLogger.warn(MemStickErrorCodes.EC_C1_002,
                    "Undefined image type");
        }
        return imageType;
    }

    /**
     * Gets the image type of this mem stick image instance.
     *
     * @return The image type.
     */
    public synchronized int getImageType() {
        return aImageType;
    }

    /**
     * Resets the input stream, i.e. set the stream position to the start.
     *
     * @throws IOException
     *             Thrown if stream reset isn't supported.
     */
    public synchronized void resetImageStream() throws IOException {
        aBufferedMemStickImageInputStream.reset();
    }

    /**
     * Closed mem stick stream.
     */
    public synchronized void closeImage() {
        if (aBufferedMemStickImageInputStream != null) {
            try {
                aBufferedMemStickImageInputStream.close();
            } catch (IOException e) {
                // Close failures are ignored.
            } finally {
                aBufferedMemStickImageInputStream = null;
            }
        } else {
            aLogger.debug("Trying to close an already closed image stream");
        }
    }

    /**
     * Reads data form mem stick image that we are pointing at.
     * <p>
     * If mem stick image is of type BO1 it will create an instance of B01Parser with provided raw
     * mem stick image data, which will return parsed data as byte array and the byte length of this
     * returned data.
     *
     * @param parsedBlock
     *            An block sized array with zeros.
     * @param offset
     *            The number of bytes to skip before reading.
     * @return The number of bytes read.
     * @throws IOException
     *             Thrown upon read or skip errors.
     * @throws MemStickException
     *             Thrown if trying to read form a closed stream.
     */
    public synchronized int readData(byte[] parsedBlock, int offset) throws IOException,
            MemStickException {
        // Once the type is B01, every read goes through the B01 parser and the offset means a
        // position in the raw B01 stream. The closed-stream check below is therefore skipped for
        // B01 images.
        if (getImageType() == IMAGE_TYPE_B01_IMAGE) {
            return readB01Data(parsedBlock, offset);
        }
        int bytesToRead = parsedBlock.length;
        if (aBufferedMemStickImageInputStream == null) {
            String text = "Trying to read from a closed image stream.";
            aLogger.debug(text);
            throw new MemStickException(text);
        }
        if (offset > 0) {
            long byteToSkip = offset;
            // Skip may return fewer bytes than asked for, so it is repeated until the whole
            // offset is skipped; a skip that makes no progress is treated as an error.
            while (byteToSkip > 0) {
                long skipped = aBufferedMemStickImageInputStream.skip(byteToSkip);
                if (skipped <= 0) {
                    String text = "Error when skipping data during read from image file";
                    aLogger.error(MemStickErrorCodes.EC_C1_01A, text);
                    throw new IOException(text);
                }
                byteToSkip -= skipped;
            }
        }
        // A single read may return fewer bytes than parsedBlock.length, or -1 at end of stream;
        // callers compare the returned count themselves.
        return aBufferedMemStickImageInputStream.read(parsedBlock, 0, bytesToRead);
    }

    /**
     * The target for B0X structure streams is to always fill the given buffer even if the end of
     * image has been reached. The part of the buffer that can't be filled after end of stream have
     * been reached will be filled by zeros. Any data left from parsing will be stored in a buffer
     * and handled accordingly.
     *
     * @param inputData
     *            The data to fill with parsed data
     * @param inputDataOffset
     *            The offset in the raw B01 stream to start parsing from
     * @return The amount of bytes read from the B01 stream in order to fill the input data buffer
     * @throws IOException Thrown if the stream read fails
     */
    public synchronized int readB01Data(byte[] inputData, int inputDataOffset) throws IOException {
        int numberOfLeftOverBytes = aRawB01DataBuffer.length;
        B01Parser b01Parser = new B01Parser();
        // The raw B01 stream is taken to need about twice the bytes of the parsed output, plus the
        // offset. Example: offset 0 and a 512-byte target request 1024 raw bytes, less whatever is
        // left over from earlier calls.
        int approxNumberOfBytesToParse = inputDataOffset + (inputData.length * 2);
        // When enough leftover bytes already cover the request, parsing runs on the leftovers
        // alone and only the unparsed tail of the leftover buffer, which the parser moved to its
        // start, is kept for the next call.
        if (numberOfLeftOverBytes >= approxNumberOfBytesToParse) {
            B01ParserResult result = b01Parser.parseB01Data(aRawB01DataBuffer, inputDataOffset,
                    inputData);
            aRawB01DataBuffer = Arrays.copyOfRange(aRawB01DataBuffer, 0,
                    result.getNbrOfBytesLeft());
            return result.getNbrOfBytesParsed();
        }
        // The size works out to offset + 2 * inputData.length, because the leftover count is added
        // and then subtracted again; the leftovers fill the front and the fresh bytes follow them.
        byte[] extendedArray = new byte[numberOfLeftOverBytes
                + (inputDataOffset + (inputData.length * 2) - numberOfLeftOverBytes)];
        System.arraycopy(aRawB01DataBuffer, 0, extendedArray, 0, numberOfLeftOverBytes);
        int numberOfBytesToRead = inputDataOffset + (inputData.length * 2) - numberOfLeftOverBytes;
        int bytesRead = aBufferedMemStickImageInputStream.read(extendedArray,
                numberOfLeftOverBytes, numberOfBytesToRead);
        // Fewer bytes than requested can be returned, e.g. at the end of the stream.
        if (bytesRead != numberOfBytesToRead) {
            // Shrink the array so that it only holds the leftover bytes plus the bytes
            // actually read from the stream.
            if (bytesRead == -1) { // End of stream counts as zero bytes read, otherwise the
                                   // arraycopy below would get a mismatching length.
                bytesRead = 0;
            }
            aLogger.debug("Got less than requested from stream. " + "Resizing buffer");
            byte[] resizedExtendedArray = new byte[numberOfLeftOverBytes + bytesRead];
            System.arraycopy(extendedArray, 0, resizedExtendedArray,
                    0, (numberOfLeftOverBytes + bytesRead));
            extendedArray = resizedExtendedArray;
        }
        B01ParserResult result = b01Parser.parseB01Data(extendedArray, inputDataOffset, inputData);
        int nbrOfBytesLeft = result.getNbrOfBytesLeft();
        int nbrOfBytesParsed = result.getNbrOfBytesParsed();

        // This keeps the first nbrOfBytesLeft bytes of the combined array as the leftovers carried
        // into the next call, so how far the stream has advanced depends on this buffer.
        aRawB01DataBuffer = Arrays.copyOfRange(extendedArray, 0, nbrOfBytesLeft);

        return nbrOfBytesParsed;
    }

    /**
     * Fetches the total image size from the fat boot record.
     *
     * @return The size of the image.
     */
    public synchronized long getImageSize() {
        // The FAT getters assume verification succeeded, which the constructor guarantees before
        // it returns.
        return aFATBootStructure.getTotalImageSizeInBytes();
    }

    /**
     * Gets the number of bytes per sector.
     *
     * @return The number of bytes per sector.
     */
    public synchronized int getBytesPerSector() {
        return aFATBootStructure.getBPBBytesPerSec();
    }

    /**
     * Gets the number of sectors per cluster.
     *
     * @return The number of sectors per cluster.
     */
    public synchronized int getSectorsPerCluster() {
        return aFATBootStructure.getBPBSecPerClus();
    }

    /**
     * Gets the total number of sectors.
     *
     * @return The total number of sectors.
     */
    public synchronized long getTotalNumberOfSectors() {
        return aFATBootStructure.getTotalNbrOfSectors();
    }

    /**
     * Get the number of clusters on the image.
     *
     * @return The number of clusters on the image.
     */
    public synchronized long getNbrOfClusters() {
        return aFATBootStructure.getNbrOfClusters();
    }

    /**
     * Scales the image to the given total number of sectors.
     *
     * @param imageSize
     *            The new total number of sectors.
     */
    public synchronized void scaleImage(long imageSize) {
        // aIsScaled is set only when the sector count actually changes; scaling to the current
        // size leaves it false.
        if (aFATBootStructure.getTotalNbrOfSectors() != imageSize) {
            aFATBootStructure.setNewTotalNbrOfSectors(imageSize);
            aIsScaled = true;
        }
    }

    /**
     * Returns true if image have been scaled.
     *
     * @return True if image have been scaled.
     */
    public synchronized boolean isScaled() {
        return aIsScaled;
    }

    /**
     * Returns the position of the FAT (MBR offset).
     *
     * @return The FAT start address.
     */
    public synchronized int getFatStartAddress() {
        return aFatStartAddress;
    }

    /**
     * Returns the file size of the image.
     *
     * @return the file size of the image.
     */
    public synchronized long getFileSize() {
        return aFileSize;
    }
}
