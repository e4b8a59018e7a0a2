/*
 * Plain stand-in for USBFlash.dll (Windows), the driver library that opens a USB channel to a
 * phone by its unique device id, writes and reads bytes on it, and runs the DFU requests
 * (switch to DFU, get status, download, clear status, get state, abort) on that channel.
 *
 * The phone on the channel is the stand-in phone of phone.h, reached by its unique device id (any
 * other id throws java.io.IOException at open, which USBChannel turns into a ChannelException).
 * It answers the S1 protocol as com.velnenor.cs.device.io.s1.protocol frames it: packets of
 * command, status flags (bit 0 success, bit 1 request, bit 2 more packets follow), payload length,
 * header checksum (XOR of the 12 header bytes plus 7), payload and CRC-32 of the payload (register
 * starting at 0, no final inversion), all numbers big-endian; payloads longer than the phone's
 * MAX_PKT_SZ tag (4096 without it) go in several packets, each acknowledged by the other side.
 * At open the phone's boot sends its VERSION response; it then answers VERSION with the tags of
 * the software that runs (boot, or the loader once a loader SIN file is received), OPEN_TA,
 * READ_TA, WRITE_TA, CLOSE_TA and READ_ALL_TA (the units of the open partition, each as its unit
 * number, its size and its data) against the TA units of its description, VALIDATE_SIN_HEADER and
 * DATA_IMAGE by keeping the SIN file in the received folder (the loader, whose end the loader's
 * own VERSION response follows, as NNN-loader.sin, the others as NNN.sin), SET_LOADER_CONFIGURATION,
 * SHUTDOWN (back to its boot) and GET_LAST_ERROR with the tags of the last error. A command it does
 * not serve, a unit it does not hold, a checksum that does not match and the command that the
 * description names as "error" get an error status. Reads wait for the phone's answer up to the
 * timeout and give no data after it. The phone holds no DFU mode: the DFU requests that return
 * data throw java.io.IOException, the others return false.
 *
 * Serves: com.velnenor.cs.usbflashnative.impl.USBFlashNativeImpl (implements
 * com.velnenor.cs.usbflashnative.api.USBFlashNative), as called by
 * com.velnenor.cs.usbflashnative.api.USBChannel.
 */
#include "phone.h"
#include <pthread.h>
#include <sys/time.h>
#include <unistd.h>

#define CHANNELS 8
#define HEADER_LENGTH 13
#define DEFAULT_PACKET_SIZE 4096

#define COMMAND_VERSION 1
#define COMMAND_SHUTDOWN 4
#define COMMAND_VALIDATE_SIN_HEADER 5
#define COMMAND_DATA_IMAGE 6
#define COMMAND_GET_LAST_ERROR 7
#define COMMAND_OPEN_TA 9
#define COMMAND_CLOSE_TA 10
#define COMMAND_READ_TA 12
#define COMMAND_WRITE_TA 13
#define COMMAND_READ_ALL_TA 18
#define COMMAND_SET_LOADER_CONFIGURATION 25

#define STATUS_SUCCESS 1
#define STATUS_REQUEST 2
#define STATUS_MORE 4

struct bytes {
    unsigned char *data;
    size_t length;
};

/* One open channel: the bytes on their way each side, and the parts of longer messages. */
struct channel {
    int open;
    struct bytes in;
    struct bytes out;
    struct bytes request;
    int requestCommand;
    struct bytes reply;
    size_t replySent;
    int replyCommand;
    int receivingSin;
    FILE *sin;
    int sinIsLoader;
};

static struct phone phone;
static struct channel channels[CHANNELS];
static int loaderRuns;
static int openPartition;
static char lastError[PHONE_TEXT];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t answered = PTHREAD_COND_INITIALIZER;

static void throwIOException(JNIEnv *env, const char *message)
{
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

static void append(struct bytes *bytes, const unsigned char *data, size_t length)
{
    bytes->data = realloc(bytes->data, bytes->length + length + 1);
    memcpy(bytes->data + bytes->length, data, length);
    bytes->length += length;
}

static void clear(struct bytes *bytes)
{
    free(bytes->data);
    bytes->data = NULL;
    bytes->length = 0;
}

static unsigned long readNumber(const unsigned char *data)
{
    return (unsigned long) data[0] << 24 | (unsigned long) data[1] << 16 | (unsigned long) data[2] << 8 | data[3];
}

static void writeNumber(unsigned char *data, unsigned long number)
{
    data[0] = (unsigned char) (number >> 24);
    data[1] = (unsigned char) (number >> 16);
    data[2] = (unsigned char) (number >> 8);
    data[3] = (unsigned char) number;
}

static unsigned char headerChecksum(const unsigned char *header)
{
    unsigned char result = 0;
    int i;
    for (i = 0; i < HEADER_LENGTH - 1; i++) {
        result ^= header[i];
    }
    return (unsigned char) (result + 7);
}

static unsigned long dataChecksum(const unsigned char *data, size_t length)
{
    unsigned long crc = 0;
    size_t i;
    int bit;
    for (i = 0; i < length; i++) {
        crc ^= data[i];
        for (bit = 0; bit < 8; bit++) {
            crc = (crc & 1) ? (crc >> 1) ^ 0xEDB88320UL : crc >> 1;
        }
    }
    return crc & 0xFFFFFFFFUL;
}

/* The tags of the software that runs: the loader's once one is received, else the boot's. */
static const char *runningTags(void)
{
    const char *tags = loaderRuns ? phone.loader : phone.boot;
    return tags != NULL ? tags : "";
}

/* The value of a tag of the running software, or "" where it has none. */
static void runningTag(const char *name, char *value)
{
    char pattern[PHONE_TEXT];
    const char *start;
    size_t length;
    snprintf(pattern, sizeof(pattern), "%s=\"", name);
    start = strstr(runningTags(), pattern);
    value[0] = '\0';
    if (start != NULL && (start == runningTags() || start[-1] == ';')) {
        start += strlen(pattern);
        length = strcspn(start, "\"");
        snprintf(value, PHONE_TEXT, "%.*s", (int) length, start);
    }
}

static size_t packetSize(void)
{
    char size[PHONE_TEXT];
    runningTag("MAX_PKT_SZ", size);
    return size[0] != '\0' ? (size_t) strtoul(size, NULL, 16) : DEFAULT_PACKET_SIZE;
}

static void sendPacket(struct channel *channel, int command, int status, const unsigned char *data, size_t length)
{
    unsigned char header[HEADER_LENGTH];
    unsigned char crc[4];
    writeNumber(header, (unsigned long) command);
    writeNumber(header + 4, (unsigned long) status);
    writeNumber(header + 8, (unsigned long) length);
    header[12] = headerChecksum(header);
    writeNumber(crc, dataChecksum(data, length));
    append(&channel->out, header, HEADER_LENGTH);
    append(&channel->out, data, length);
    append(&channel->out, crc, 4);
    pthread_cond_broadcast(&answered);
}

/* Sends the next packet of the reply; the side that reads acknowledges each one but the last. */
static void sendReplyPart(struct channel *channel)
{
    size_t length = channel->reply.length - channel->replySent;
    int status = STATUS_SUCCESS;
    if (length > packetSize()) {
        length = packetSize();
        status |= STATUS_MORE;
    }
    sendPacket(channel, channel->replyCommand, status, channel->reply.data + channel->replySent, length);
    channel->replySent += length;
    if (!(status & STATUS_MORE)) {
        clear(&channel->reply);
    }
}

static void reply(struct channel *channel, int command, const unsigned char *data, size_t length)
{
    clear(&channel->reply);
    append(&channel->reply, data, length);
    channel->replySent = 0;
    channel->replyCommand = command;
    sendReplyPart(channel);
}

static void replyOk(struct channel *channel, int command)
{
    reply(channel, command, (const unsigned char *) "", 0);
}

static void replyError(struct channel *channel, int command, const char *error)
{
    snprintf(lastError, sizeof(lastError), "%s", error);
    sendPacket(channel, command, 0, (const unsigned char *) "", 0);
}

/* A tag list as the S1 protocol sends it: the tags and a terminating zero byte. */
static void replyTags(struct channel *channel, int command, const char *tags)
{
    reply(channel, command, (const unsigned char *) tags, strlen(tags) + 1);
}

static void closeSin(struct channel *channel)
{
    if (channel->sin != NULL) {
        fclose(channel->sin);
        channel->sin = NULL;
    }
    channel->receivingSin = 0;
}

/* Starts receiving a SIN file, kept in the received folder under the next free number. */
static int openSin(struct channel *channel, const unsigned char *header, size_t length)
{
    char path[PHONE_TEXT * 2];
    char loaderPath[PHONE_TEXT * 2];
    int number = 0;
    closeSin(channel);
    channel->sinIsLoader = !loaderRuns;
    channel->receivingSin = 1;
    if (phone.received[0] == '\0') {
        return 1;
    }
    phone_mkdirs(phone.received);
    do {
        number++;
        snprintf(path, sizeof(path), "%s/%03d.sin", phone.received, number);
        snprintf(loaderPath, sizeof(loaderPath), "%s/%03d-loader.sin", phone.received, number);
    } while (access(path, F_OK) == 0 || access(loaderPath, F_OK) == 0);
    channel->sin = fopen(channel->sinIsLoader ? loaderPath : path, "wb");
    if (channel->sin == NULL) {
        channel->receivingSin = 0;
        return 0;
    }
    fwrite(header, 1, length, channel->sin);
    return 1;
}

static void writeUnit(int partition, unsigned long unit, const unsigned char *data, size_t length)
{
    char path[PHONE_TEXT * 2];
    FILE *file;
    size_t i;
    phone_set_unit(&phone, partition, unit, data, length);
    if (phone.received[0] == '\0') {
        return;
    }
    phone_mkdirs(phone.received);
    snprintf(path, sizeof(path), "%s/TA.txt", phone.received);
    file = fopen(path, "a");
    if (file != NULL) {
        fprintf(file, "%d %lu ", partition, unit);
        for (i = 0; i < length; i++) {
            fprintf(file, "%02X", data[i]);
        }
        fprintf(file, "\n");
        fclose(file);
    }
}

/* Replies all units of the open partition: each its unit number, its size and its data. */
static void replyAllUnits(struct channel *channel, int command)
{
    struct bytes all = { NULL, 0 };
    unsigned char record[8];
    size_t i;
    for (i = 0; i < phone.unitCount; i++) {
        if (phone.units[i].partition == openPartition) {
            writeNumber(record, phone.units[i].unit);
            writeNumber(record + 4, (unsigned long) phone.units[i].length);
            append(&all, record, 8);
            append(&all, phone.units[i].data, phone.units[i].length);
        }
    }
    reply(channel, command, all.data != NULL ? all.data : (const unsigned char *) "", all.length);
    clear(&all);
}

/* Answers a whole request (all its packets received). */
static void answer(struct channel *channel, int command, const unsigned char *payload, size_t length)
{
    char error[PHONE_TEXT];
    struct phone_unit *unit;
    if (command == phone.error) {
        snprintf(error, sizeof(error), "Command %d refused", command);
        replyError(channel, command, error);
        return;
    }
    switch (command) {
    case COMMAND_VERSION:
        replyTags(channel, command, runningTags());
        break;
    case COMMAND_SHUTDOWN:
        replyOk(channel, command);
        loaderRuns = 0;
        openPartition = 0;
        break;
    case COMMAND_VALIDATE_SIN_HEADER:
        if (openSin(channel, payload, length)) {
            replyOk(channel, command);
        } else {
            replyError(channel, command, "Cannot keep the SIN file");
        }
        break;
    case COMMAND_GET_LAST_ERROR:
        snprintf(error, sizeof(error), "ERR_SEVERITY=\"E\";ERR_CODE=\"0001\";ERR_DYNAMIC=\"%s\";", lastError);
        replyTags(channel, command, error);
        break;
    case COMMAND_OPEN_TA:
        if (length == 1 && (payload[0] == 1 || payload[0] == 2)) {
            openPartition = payload[0];
            replyOk(channel, command);
        } else {
            replyError(channel, command, "No such TA partition");
        }
        break;
    case COMMAND_CLOSE_TA:
        openPartition = 0;
        replyOk(channel, command);
        break;
    case COMMAND_READ_TA:
        unit = length == 4 ? phone_unit(&phone, openPartition, readNumber(payload)) : NULL;
        if (unit != NULL) {
            reply(channel, command, unit->data, unit->length);
        } else {
            snprintf(error, sizeof(error), "TA unit %lu not found in partition %d",
                length == 4 ? readNumber(payload) : 0, openPartition);
            replyError(channel, command, error);
        }
        break;
    case COMMAND_WRITE_TA:
        if (openPartition != 0 && length >= 8 && readNumber(payload + 4) == length - 8) {
            writeUnit(openPartition, readNumber(payload), payload + 8, length - 8);
            replyOk(channel, command);
        } else {
            replyError(channel, command, openPartition == 0 ? "TA not open" : "Bad TA unit");
        }
        break;
    case COMMAND_READ_ALL_TA:
        if (openPartition != 0) {
            replyAllUnits(channel, command);
        } else {
            replyError(channel, command, "TA not open");
        }
        break;
    case COMMAND_SET_LOADER_CONFIGURATION:
        replyOk(channel, command);
        break;
    default:
        snprintf(error, sizeof(error), "Command %d not supported", command);
        replyError(channel, command, error);
        break;
    }
}

/* Keeps a packet of SIN data; at the last one the file is whole, and a loader starts. */
static void receiveData(struct channel *channel, const unsigned char *data, size_t length, int more)
{
    if (!channel->receivingSin) {
        replyError(channel, COMMAND_DATA_IMAGE, "No SIN header validated");
        return;
    }
    if (channel->sin != NULL) {
        fwrite(data, 1, length, channel->sin);
    }
    if (more) {
        replyOk(channel, COMMAND_DATA_IMAGE);
        return;
    }
    closeSin(channel);
    if (phone.error == COMMAND_DATA_IMAGE) {
        answer(channel, COMMAND_DATA_IMAGE, data, 0);
        return;
    }
    replyOk(channel, COMMAND_DATA_IMAGE);
    if (channel->sinIsLoader) {
        loaderRuns = 1;
        openPartition = 0;
        replyTags(channel, COMMAND_VERSION, runningTags());
    }
}

/* Takes the whole packets that the host has written so far. */
static void receive(struct channel *channel)
{
    char ignore[PHONE_TEXT];
    runningTag("IGNORE_CRC", ignore);
    while (channel->in.length >= HEADER_LENGTH) {
        unsigned char *packet = channel->in.data;
        int command = (int) readNumber(packet);
        int status = (int) readNumber(packet + 4);
        size_t length = readNumber(packet + 8);
        size_t total = HEADER_LENGTH + length + 4;
        if (channel->in.length < total) {
            return;
        }
        if (strstr(ignore, "HDR") == NULL && packet[12] != headerChecksum(packet)) {
            replyError(channel, command, "Header checksum mismatch");
        } else if (strstr(ignore, "DATA") == NULL
            && readNumber(packet + HEADER_LENGTH + length) != dataChecksum(packet + HEADER_LENGTH, length)) {
            replyError(channel, command, "Data CRC mismatch");
        } else if (!(status & STATUS_REQUEST)) {
            if (channel->reply.data != NULL && command == channel->replyCommand) {
                sendReplyPart(channel);
            }
        } else if (command == COMMAND_DATA_IMAGE) {
            receiveData(channel, packet + HEADER_LENGTH, length, status & STATUS_MORE);
        } else {
            if (command != channel->requestCommand) {
                clear(&channel->request);
                channel->requestCommand = command;
            }
            append(&channel->request, packet + HEADER_LENGTH, length);
            if (status & STATUS_MORE) {
                replyOk(channel, command);
            } else {
                answer(channel, command, channel->request.data, channel->request.length);
                clear(&channel->request);
            }
        }
        memmove(channel->in.data, channel->in.data + total, channel->in.length - total);
        channel->in.length -= total;
    }
}

static struct channel *openedChannel(jint index)
{
    return index >= 0 && index < CHANNELS && channels[index].open ? &channels[index] : NULL;
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_openChannel
  (JNIEnv *env, jobject self, jstring uniqueDeviceId, jboolean flag)
{
    char id[PHONE_TEXT];
    const char *chars;
    int isPhone;
    int index;
    pthread_mutex_lock(&lock);
    isPhone = phone_load(env, &phone);
    phone_unique_id(&phone, id);
    chars = (*env)->GetStringUTFChars(env, uniqueDeviceId, NULL);
    isPhone = isPhone && strcmp(chars, id) == 0;
    (*env)->ReleaseStringUTFChars(env, uniqueDeviceId, chars);
    for (index = 0; index < CHANNELS && channels[index].open; index++) {
    }
    if (!isPhone || index == CHANNELS) {
        pthread_mutex_unlock(&lock);
        throwIOException(env, "No USB device connected");
        return -1;
    }
    memset(&channels[index], 0, sizeof(struct channel));
    channels[index].open = 1;
    /* The phone starts in its boot, which announces itself with its VERSION response. */
    loaderRuns = 0;
    openPartition = 0;
    replyTags(&channels[index], COMMAND_VERSION, runningTags());
    pthread_mutex_unlock(&lock);
    return index;
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_close
  (JNIEnv *env, jobject self, jint index)
{
    struct channel *channel;
    pthread_mutex_lock(&lock);
    channel = openedChannel(index);
    if (channel != NULL) {
        closeSin(channel);
        clear(&channel->in);
        clear(&channel->out);
        clear(&channel->request);
        clear(&channel->reply);
        channel->open = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_writeBytes
  (JNIEnv *env, jobject self, jint index, jbyteArray data, jint timeout)
{
    struct channel *channel;
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes;
    pthread_mutex_lock(&lock);
    channel = openedChannel(index);
    if (channel == NULL) {
        pthread_mutex_unlock(&lock);
        throwIOException(env, "Channel not open");
        return JNI_FALSE;
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    append(&channel->in, (const unsigned char *) bytes, (size_t) length);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    receive(channel);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_readBytes
  (JNIEnv *env, jobject self, jint index, jint timeout)
{
    struct channel *channel;
    struct timeval now;
    struct timespec until;
    jbyteArray result;
    gettimeofday(&now, NULL);
    until.tv_sec = now.tv_sec + timeout / 1000;
    until.tv_nsec = now.tv_usec * 1000L + (timeout % 1000) * 1000000L;
    if (until.tv_nsec >= 1000000000L) {
        until.tv_sec++;
        until.tv_nsec -= 1000000000L;
    }
    pthread_mutex_lock(&lock);
    channel = openedChannel(index);
    while (channel != NULL && channel->out.length == 0
        && pthread_cond_timedwait(&answered, &lock, &until) == 0) {
        channel = openedChannel(index);
    }
    if (channel == NULL) {
        pthread_mutex_unlock(&lock);
        throwIOException(env, "Channel not open");
        return NULL;
    }
    result = (*env)->NewByteArray(env, (jsize) channel->out.length);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) channel->out.length, (const jbyte *) channel->out.data);
    clear(&channel->out);
    pthread_mutex_unlock(&lock);
    return result;
}

static void throwNoDFU(JNIEnv *env)
{
    throwIOException(env, "The device is not in DFU mode");
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_switchToDFU
  (JNIEnv *env, jobject self, jint index)
{
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_getStatusDFU
  (JNIEnv *env, jobject self, jint index)
{
    throwNoDFU(env);
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_downloadDFU
  (JNIEnv *env, jobject self, jint index, jbyteArray data)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_clearStatusDFU
  (JNIEnv *env, jobject self, jint index)
{
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_getStateDFU
  (JNIEnv *env, jobject self, jint index)
{
    throwNoDFU(env);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_abortDFU
  (JNIEnv *env, jobject self, jint index)
{
    return JNI_FALSE;
}
