// Stand-in for the FFmpeg Android library's handler of the same name, which loadBinary takes.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
}
