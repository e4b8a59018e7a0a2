/*
 * The stand-in phone of osds.c and USBFlash.c (stand-ins for osds.dll and USBFlash.dll): a phone
 * on USB cannot be had here, so both read it from a plain description file, whose path is the
 * system property "stubs.phone" (default stubs/native/phone.txt, relative to the working folder).
 * Without that file no phone is attached.
 *
 * The file holds "key = value" lines ('#' starts a comment line):
 *   serial, vid, pid, name, parent, hub, port, speed  the USB identity and location (vid, pid in hex)
 *   boot      the S1 tag list that the phone's boot answers VERSION with
 *   loader    the S1 tag list that the loader answers VERSION with, once a loader is received
 *   ta.P.U    the data of TA unit U in partition P: "text" or hex bytes
 *   error     an S1 command code that the phone answers with an error status
 *   received  the folder that keeps what the phone receives (SIN files, TA.txt of written units)
 * The units written by a run are kept in <received>/TA.txt and read back over the description.
 * osds.c reads the description of its stand-in YubiKey in the same form (its USB identity only).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define PHONE_DEFAULT "stubs/native/phone.txt"
#define PHONE_TEXT 256

struct phone_unit {
    int partition;
    unsigned long unit;
    unsigned char *data;
    size_t length;
};

struct phone {
    char serial[PHONE_TEXT];
    int vid;
    int pid;
    char name[PHONE_TEXT];
    char parent[PHONE_TEXT];
    char hub[PHONE_TEXT];
    long port;
    char speed[PHONE_TEXT];
    char received[PHONE_TEXT];
    char *boot;
    char *loader;
    int error;
    struct phone_unit *units;
    size_t unitCount;
};

static char *phone_trim(char *text)
{
    char *end;
    while (*text == ' ' || *text == '\t') {
        text++;
    }
    end = text + strlen(text);
    while (end > text && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\r' || end[-1] == '\n')) {
        *--end = '\0';
    }
    return text;
}

static void phone_copy(char *target, const char *source)
{
    snprintf(target, PHONE_TEXT, "%s", source);
}

/* Gives the unit of the partition, or NULL. */
static struct phone_unit *phone_unit(struct phone *phone, int partition, unsigned long unit)
{
    size_t i;
    for (i = 0; i < phone->unitCount; i++) {
        if (phone->units[i].partition == partition && phone->units[i].unit == unit) {
            return &phone->units[i];
        }
    }
    return NULL;
}

/* Sets the data of a unit, adding the unit where the phone has none. */
static void phone_set_unit(struct phone *phone, int partition, unsigned long unit,
    const unsigned char *data, size_t length)
{
    struct phone_unit *found = phone_unit(phone, partition, unit);
    if (found == NULL) {
        phone->units = realloc(phone->units, (phone->unitCount + 1) * sizeof(struct phone_unit));
        found = &phone->units[phone->unitCount++];
        found->partition = partition;
        found->unit = unit;
        found->data = NULL;
    }
    free(found->data);
    found->data = malloc(length > 0 ? length : 1);
    memcpy(found->data, data, length);
    found->length = length;
}

/* Reads hex bytes ("01 AB" or "01AB") into data; gives their count. */
static size_t phone_hex(const char *text, unsigned char *data)
{
    size_t count = 0;
    int high = -1;
    for (; *text != '\0'; text++) {
        int digit;
        if (*text >= '0' && *text <= '9') {
            digit = *text - '0';
        } else if (*text >= 'a' && *text <= 'f') {
            digit = *text - 'a' + 10;
        } else if (*text >= 'A' && *text <= 'F') {
            digit = *text - 'A' + 10;
        } else {
            continue;
        }
        if (high < 0) {
            high = digit;
        } else {
            data[count++] = (unsigned char) (high << 4 | digit);
            high = -1;
        }
    }
    return count;
}

/* A unit value of the description: "text" gives its characters, anything else hex bytes. */
static void phone_read_unit(struct phone *phone, int partition, unsigned long unit, const char *value)
{
    size_t length = strlen(value);
    unsigned char *data = malloc(length + 1);
    if (value[0] == '"' && length >= 2 && value[length - 1] == '"') {
        length -= 2;
        memcpy(data, value + 1, length);
    } else {
        length = phone_hex(value, data);
    }
    phone_set_unit(phone, partition, unit, data, length);
    free(data);
}

static void phone_free(struct phone *phone)
{
    size_t i;
    for (i = 0; i < phone->unitCount; i++) {
        free(phone->units[i].data);
    }
    free(phone->units);
    free(phone->boot);
    free(phone->loader);
    memset(phone, 0, sizeof(struct phone));
}

/* The path of a description: the system property, else the default. */
static void phone_path(JNIEnv *env, const char *property, const char *fallback, char *path)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
        "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
        (*env)->NewStringUTF(env, property), (*env)->NewStringUTF(env, fallback));
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    phone_copy(path, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Makes the folder and its parents. */
static void phone_mkdirs(const char *folder)
{
    char path[PHONE_TEXT];
    char *slash;
    phone_copy(path, folder);
    for (slash = strchr(path + 1, '/'); slash != NULL; slash = strchr(slash + 1, '/')) {
        *slash = '\0';
        mkdir(path, 0777);
        *slash = '/';
    }
    mkdir(path, 0777);
}

/*
 * Reads the description of a device on USB that the system property names (else the default),
 * and the TA units that earlier runs wrote over it. Gives 0, with an empty device, where no
 * description is found.
 */
static int phone_load_device(JNIEnv *env, struct phone *phone, const char *property, const char *fallback)
{
    char path[PHONE_TEXT];
    char *line = NULL;
    size_t size = 0;
    FILE *file;
    phone_free(phone);
    phone_path(env, property, fallback, path);
    file = fopen(path, "r");
    if (file == NULL) {
        return 0;
    }
    while (getline(&line, &size, file) != -1) {
        char *equals = strchr(line, '=');
        char *key;
        char *value;
        int partition;
        unsigned long unit;
        if (line[0] == '#' || equals == NULL) {
            continue;
        }
        *equals = '\0';
        key = phone_trim(line);
        value = phone_trim(equals + 1);
        if (strcmp(key, "serial") == 0) {
            phone_copy(phone->serial, value);
        } else if (strcmp(key, "vid") == 0) {
            phone->vid = (int) strtol(value, NULL, 16);
        } else if (strcmp(key, "pid") == 0) {
            phone->pid = (int) strtol(value, NULL, 16);
        } else if (strcmp(key, "name") == 0) {
            phone_copy(phone->name, value);
        } else if (strcmp(key, "parent") == 0) {
            phone_copy(phone->parent, value);
        } else if (strcmp(key, "hub") == 0) {
            phone_copy(phone->hub, value);
        } else if (strcmp(key, "port") == 0) {
            phone->port = strtol(value, NULL, 10);
        } else if (strcmp(key, "speed") == 0) {
            phone_copy(phone->speed, value);
        } else if (strcmp(key, "received") == 0) {
            phone_copy(phone->received, value);
        } else if (strcmp(key, "boot") == 0) {
            phone->boot = strdup(value);
        } else if (strcmp(key, "loader") == 0) {
            phone->loader = strdup(value);
        } else if (strcmp(key, "error") == 0) {
            phone->error = (int) strtol(value, NULL, 10);
        } else if (sscanf(key, "ta.%d.%lu", &partition, &unit) == 2) {
            phone_read_unit(phone, partition, unit, value);
        }
    }
    fclose(file);
    snprintf(path, sizeof(path), "%s/TA.txt", phone->received);
    file = phone->received[0] != '\0' ? fopen(path, "r") : NULL;
    if (file != NULL) {
        int partition;
        unsigned long unit;
        int end;
        while (getline(&line, &size, file) != -1) {
            if (sscanf(line, "%d %lu %n", &partition, &unit, &end) == 2) {
                phone_read_unit(phone, partition, unit, line + end);
            }
        }
        fclose(file);
    }
    free(line);
    return 1;
}

/* Reads the phone's description (the system property stubs.phone, else the default). */
static int phone_load(JNIEnv *env, struct phone *phone)
{
    return phone_load_device(env, phone, "stubs.phone", PHONE_DEFAULT);
}

/* The unique device id that the OS gives the phone, e.g. USB\VID_0FCE&PID_ADDE\<serial>. */
static void phone_unique_id(struct phone *phone, char *id)
{
    snprintf(id, PHONE_TEXT, "USB\\VID_%04X&PID_%04X\\%s", phone->vid, phone->pid, phone->serial);
}
