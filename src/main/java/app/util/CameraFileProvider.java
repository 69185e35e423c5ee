package app.util;

import androidx.core.content.FileProvider;

/**
 * CrackActivity 拍照使用的 FileProvider（com.example.myapplication.fileprovider）。
 * androidx core 1.1.0 的 FileProvider 每个注册项只能有一个 authority，所以第二个 authority 用这个子类注册。
 */
public class CameraFileProvider extends FileProvider {
}
