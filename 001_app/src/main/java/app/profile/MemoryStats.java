package app.profile;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.Locale;

/**
 * All sizes are in megabytes (bytes / 1024 / 1024). ramUsage is a 0 to 1 fraction, e.g. 4096 total
 * and 1024 free give 0.75.
 */
public class MemoryStats {
    public float ramTotal = 0;
    public float ramAvailable;
    public float ramUsage;

    public float heapTotal;
    public float heapUsed;
    public float heapMax;

    public float nativeHeap;

    public String formatMegabytes(float value) {
        return String.format(Locale.ENGLISH, "%.1f MB", value);
    }
    public boolean isLowMemory() {
        // ramAvailable is 0 before the first refresh, so this reports low memory.
        return (ramAvailable <= 5);
    }
    public void refresh(Context context) {
        heapTotal =  (Runtime.getRuntime().totalMemory()*1f / 1024 / 1024);
        nativeHeap =  (Debug.getNativeHeapAllocatedSize()*1f / 1024 / 1024);

        // Zero means not read yet, so the max heap is fetched only once.
        if (heapMax == 0) {
            heapMax = (Runtime.getRuntime().maxMemory()*1f / 1024 / 1024);
        }
        // Сколько памяти потребляет Java-куча (heap) вашего приложения.

        // Количество памяти, которое используется непосредственно для "native" кода и системных нужд, вне управления Dalvik GC.
        // например, могут быть графические буферы или данные OpenGL

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            ramTotal = (memoryInfo.totalMem*1f / 1024 / 1024 );
            ramAvailable = (memoryInfo.availMem*1f / 1024 / 1024);   // Свободная RAM (МБ)
        } catch (Exception e) {
            e.printStackTrace();
        }

        // System-wide used RAM minus this process's native heap.
        heapUsed = ramTotal - ramAvailable - nativeHeap;
        // If getMemoryInfo failed on the first refresh, ramTotal is still 0 and this gives NaN.
        ramUsage = (ramTotal - ramAvailable) / ramTotal;
    }
}
