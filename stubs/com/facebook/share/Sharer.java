// Stand-in for the Facebook SDK (com.facebook.share.Sharer): the result of a share. The stand-in
// publishes nothing, so there is no post id.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
