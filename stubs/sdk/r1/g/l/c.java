// Stand-in for Fyber's request callback (shrunk name r1.g.l.c).
package r1.g.l;

import android.content.Intent;

public interface c {
    void a(d error);

    void a(Intent intent);
}
