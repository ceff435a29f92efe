/*
 * Both neighbour lists hold ContentGroup items, so content can inspect its peers by type.
 */
package render.stroke;

import java.util.List;

/**
 * 内容元素，可获取名称并设置前后的内容
 */
public interface ContentGroup {
    String getName();

    void setContents(List<ContentGroup> contentsBefore, List<ContentGroup> contentsAfter);
}
