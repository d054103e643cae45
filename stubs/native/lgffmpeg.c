/*
 * Stand-in for liblgffmpeg, the media library under com.ixviVan.lgAVPlayer's native player (stubs/native/lgAVPlayer.c).
 * It decodes nothing: it only opens a local MP4/MOV file and reads its header boxes, the movie's duration (mvhd)
 * and the picture size of its first video track (tkhd). Built by build/native.sh.
 */
#include <stdio.h>
#include <stdint.h>
#include <string.h>

static uint64_t be(const unsigned char *b, int n) {
    uint64_t v = 0;
    for (int i = 0; i < n; i++) v = v << 8 | b[i];
    return v;
}

/* Walks the boxes in [start, end); returns 0 once mvhd was read. */
static int walk(FILE *f, long start, long end, int *w, int *h, long long *durMs) {
    int found = -1;
    unsigned char b[96];
    for (long at = start; end - at >= 8; ) {
        if (fseek(f, at, SEEK_SET) != 0 || fread(b, 1, 8, f) != 8) break;
        long size = (long) be(b, 4), head = 8;
        if (size == 1) {
            if (fread(b + 8, 1, 8, f) != 8) break;
            size = (long) be(b + 8, 8);
            head = 16;
        } else if (size == 0) {
            size = end - at;
        }
        if (size < head || at + size > end) break;
        char type[5] = {0};
        memcpy(type, b + 4, 4);
        if (!strcmp(type, "moov") || !strcmp(type, "trak")) {
            if (walk(f, at + head, at + size, w, h, durMs) == 0) found = 0;
        } else if (!strcmp(type, "mvhd") || !strcmp(type, "tkhd")) {
            size_t n = fread(b, 1, sizeof b, f);
            int v1 = n > 0 && b[0] == 1;
            if (type[0] == 'm' && n >= (v1 ? 32u : 20u)) {
                uint64_t scale = be(b + (v1 ? 20 : 12), 4), dur = be(b + (v1 ? 24 : 16), v1 ? 8 : 4);
                if (scale > 0) { *durMs = (long long) (dur * 1000 / scale); found = 0; }
            } else if (type[0] == 't' && *w == 0 && n >= (v1 ? 96u : 84u)) {
                *w = (int) (be(b + (v1 ? 88 : 76), 4) >> 16);
                *h = (int) (be(b + (v1 ? 92 : 80), 4) >> 16);
            }
        }
        at += size;
    }
    return found;
}

/* Reads a file's duration (ms) and picture size; 0 when it is a movie, -1 when it can't be read as one. */
int lgff_probe(const char *path, int *w, int *h, long long *durMs) {
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (f == NULL) return -1;
    *w = *h = 0;
    *durMs = 0;
    fseek(f, 0, SEEK_END);
    int r = walk(f, 0, ftell(f), w, h, durMs);
    fclose(f);
    return r;
}
