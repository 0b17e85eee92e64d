/* Stand-in for OpenCV's native library (libopencv_java3), which the app and OpenCVLoader load
 * by name: empty. The README names it. */
