/*
 * under_water_filter: the native side of com.brilevex.divingphotopro.Filter.
 *
 * doFilter reads the JPEG at fileInName, takes the underwater colour cast off it and writes the result
 * as a JPEG to fileOutName. Each of red, green and blue is stretched from its own low (1 %) to its own
 * high (99 %) percentile onto the full 0..255 range, so the blue-green cast goes and the weak red
 * channel comes back. Returns 0 when the copy is written, non-zero when the input can't be read or the
 * output can't be written. libjpeg's errors return here through setjmp instead of ending the process.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

#define LOW_PERCENT 1
#define HIGH_PERCENT 99
#define QUALITY 95

enum { FILTER_OK = 0, FILTER_NO_INPUT, FILTER_BAD_INPUT, FILTER_NO_OUTPUT, FILTER_BAD_OUTPUT };

struct filter_error {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
};

static void filter_error_exit(j_common_ptr cinfo) {
    struct filter_error *err = (struct filter_error *) cinfo->err;
    (*cinfo->err->output_message)(cinfo);
    longjmp(err->jump, 1);
}

/* Reads an RGB image; returns its pixels (caller frees) or NULL with *status set. */
static unsigned char *read_jpeg(const char *name, JDIMENSION *width, JDIMENSION *height, int *status) {
    struct jpeg_decompress_struct cinfo;
    struct filter_error err;
    unsigned char *volatile pixels = NULL;
    FILE *in = fopen(name, "rb");
    if (in == NULL) {
        *status = FILTER_NO_INPUT;
        return NULL;
    }
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = filter_error_exit;
    if (setjmp(err.jump)) {
        jpeg_destroy_decompress(&cinfo);
        fclose(in);
        free(pixels);
        *status = FILTER_BAD_INPUT;
        return NULL;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, in);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = JCS_RGB;
    jpeg_start_decompress(&cinfo);
    size_t stride = (size_t) cinfo.output_width * 3;
    pixels = malloc(stride * cinfo.output_height);
    if (pixels == NULL) {
        (*cinfo.err->error_exit)((j_common_ptr) &cinfo);
    }
    while (cinfo.output_scanline < cinfo.output_height) {
        JSAMPROW row = pixels + stride * cinfo.output_scanline;
        jpeg_read_scanlines(&cinfo, &row, 1);
    }
    *width = cinfo.output_width;
    *height = cinfo.output_height;
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    fclose(in);
    *status = FILTER_OK;
    return pixels;
}

static int write_jpeg(const char *name, unsigned char *pixels, JDIMENSION width, JDIMENSION height) {
    struct jpeg_compress_struct cinfo;
    struct filter_error err;
    FILE *out = fopen(name, "wb");
    if (out == NULL) {
        return FILTER_NO_OUTPUT;
    }
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = filter_error_exit;
    if (setjmp(err.jump)) {
        jpeg_destroy_compress(&cinfo);
        fclose(out);
        return FILTER_BAD_OUTPUT;
    }
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, out);
    cinfo.image_width = width;
    cinfo.image_height = height;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, QUALITY, TRUE);
    jpeg_start_compress(&cinfo, TRUE);
    while (cinfo.next_scanline < cinfo.image_height) {
        JSAMPROW row = pixels + (size_t) width * 3 * cinfo.next_scanline;
        jpeg_write_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    return fclose(out) == 0 ? FILTER_OK : FILTER_BAD_OUTPUT;
}

/* The value below which `percent` % of the channel's samples lie. */
static int percentile(const size_t histogram[256], size_t count, int percent) {
    size_t wanted = count * percent / 100, seen = 0;
    for (int v = 0; v < 256; v++) {
        seen += histogram[v];
        if (seen > wanted) {
            return v;
        }
    }
    return 255;
}

static void stretch_channels(unsigned char *pixels, size_t count) {
    for (int c = 0; c < 3; c++) {
        size_t histogram[256] = {0};
        for (size_t i = 0; i < count; i++) {
            histogram[pixels[i * 3 + c]]++;
        }
        int low = percentile(histogram, count, LOW_PERCENT);
        int high = percentile(histogram, count, HIGH_PERCENT);
        if (high <= low) {
            continue; /* a flat channel has nothing to stretch */
        }
        unsigned char map[256];
        for (int v = 0; v < 256; v++) {
            int s = (v - low) * 255 / (high - low);
            map[v] = (unsigned char) (s < 0 ? 0 : s > 255 ? 255 : s);
        }
        for (size_t i = 0; i < count; i++) {
            pixels[i * 3 + c] = map[pixels[i * 3 + c]];
        }
    }
}

static int filter_file(const char *in, const char *out) {
    JDIMENSION width = 0, height = 0;
    int status;
    unsigned char *pixels = read_jpeg(in, &width, &height, &status);
    if (pixels == NULL) {
        return status;
    }
    stretch_channels(pixels, (size_t) width * height);
    status = write_jpeg(out, pixels, width, height);
    free(pixels);
    return status;
}

JNIEXPORT jint JNICALL Java_com_brilevex_divingphotopro_Filter_doFilter(JNIEnv *env, jclass cls,
                                                                       jstring fileInName, jstring fileOutName) {
    (void) cls;
    const char *in = (*env)->GetStringUTFChars(env, fileInName, NULL);
    const char *out = (*env)->GetStringUTFChars(env, fileOutName, NULL);
    int status = filter_file(in, out);
    (*env)->ReleaseStringUTFChars(env, fileInName, in);
    (*env)->ReleaseStringUTFChars(env, fileOutName, out);
    return status;
}
