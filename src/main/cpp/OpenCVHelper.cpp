// libOpenCV: the similar-photo finder behind com.obsavio.OpenCVHelper.getFromPc.
//
// getFromPc(paths, maxHashDistance, maxHistogramDistance) reads the photos in the given order (a
// burst, newest first) and puts each one into the group of the photo before it when the two look
// alike: the Hamming distance of their 64-bit difference hashes is at most maxHashDistance, and
// the Bhattacharyya distance of their grey-level histograms is at most maxHistogramDistance. Each
// photo gets a score, its sharpness (the variance of its Laplacian), so the caller can keep the
// best of a group. The answer is JSON: [[{"imgPath": "...", "score": 12.5}, ...], ...]; a photo
// that cannot be read stands alone with score 0.
#include <jni.h>

#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>

#include <bitset>
#include <cstdint>
#include <sstream>
#include <string>
#include <vector>

namespace {

struct Photo {
    std::string path;
    bool readable = false;
    uint64_t hash = 0;
    cv::Mat histogram;
    double score = 0;
};

uint64_t differenceHash(const cv::Mat &gray) {
    cv::Mat small;
    cv::resize(gray, small, cv::Size(9, 8), 0, 0, cv::INTER_AREA);
    uint64_t hash = 0;
    for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 8; x++) {
            hash = (hash << 1) | (small.at<uchar>(y, x) > small.at<uchar>(y, x + 1) ? 1u : 0u);
        }
    }
    return hash;
}

cv::Mat greyHistogram(const cv::Mat &gray) {
    cv::Mat histogram;
    int bins = 32;
    float range[] = {0, 256};
    const float *ranges[] = {range};
    int channels[] = {0};
    cv::calcHist(&gray, 1, channels, cv::Mat(), histogram, 1, &bins, ranges);
    cv::normalize(histogram, histogram, 1, 0, cv::NORM_L1);
    return histogram;
}

double sharpness(const cv::Mat &gray) {
    cv::Mat laplacian;
    cv::Laplacian(gray, laplacian, CV_64F);
    cv::Scalar mean, deviation;
    cv::meanStdDev(laplacian, mean, deviation);
    return deviation[0] * deviation[0];
}

Photo read(const std::string &path) {
    Photo photo;
    photo.path = path;
    cv::Mat gray = cv::imread(path, cv::IMREAD_GRAYSCALE);
    if (!gray.empty()) {
        photo.readable = true;
        photo.hash = differenceHash(gray);
        photo.histogram = greyHistogram(gray);
        photo.score = sharpness(gray);
    }
    return photo;
}

bool alike(const Photo &a, const Photo &b, double maxHashDistance, double maxHistogramDistance) {
    if (!a.readable || !b.readable) {
        return false;
    }
    double hashDistance = std::bitset<64>(a.hash ^ b.hash).count();
    double histogramDistance = cv::compareHist(a.histogram, b.histogram, cv::HISTCMP_BHATTACHARYYA);
    return hashDistance <= maxHashDistance && histogramDistance <= maxHistogramDistance;
}

std::string quoted(const std::string &text) {
    std::ostringstream out;
    out << '"';
    for (unsigned char c : text) {
        if (c == '"' || c == '\\') {
            out << '\\' << c;
        } else if (c < 0x20) {
            char escaped[8];
            snprintf(escaped, sizeof escaped, "\\u%04x", c);
            out << escaped;
        } else {
            out << c;
        }
    }
    out << '"';
    return out.str();
}

}  // namespace

extern "C" JNIEXPORT jstring JNICALL
Java_com_obsavio_OpenCVHelper_getFromPc(JNIEnv *env, jclass, jobjectArray paths, jdouble maxHashDistance, jdouble maxHistogramDistance) {
    std::vector<std::vector<Photo>> groups;
    jsize count = paths == nullptr ? 0 : env->GetArrayLength(paths);
    for (jsize i = 0; i < count; i++) {
        auto path = static_cast<jstring>(env->GetObjectArrayElement(paths, i));
        const char *chars = path == nullptr ? nullptr : env->GetStringUTFChars(path, nullptr);
        Photo photo = read(chars == nullptr ? "" : chars);
        if (chars != nullptr) {
            env->ReleaseStringUTFChars(path, chars);
        }
        env->DeleteLocalRef(path);
        if (!groups.empty() && alike(groups.back().front(), photo, maxHashDistance, maxHistogramDistance)) {
            groups.back().push_back(photo);
        } else {
            groups.push_back({photo});
        }
    }

    std::ostringstream json;
    json << '[';
    for (size_t g = 0; g < groups.size(); g++) {
        json << (g == 0 ? "[" : ",[");
        for (size_t p = 0; p < groups[g].size(); p++) {
            json << (p == 0 ? "" : ",") << "{\"imgPath\":" << quoted(groups[g][p].path)
                 << ",\"score\":" << groups[g][p].score << '}';
        }
        json << ']';
    }
    json << ']';
    return env->NewStringUTF(json.str().c_str());
}
