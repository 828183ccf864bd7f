// Stand-in for the Facebook SDK's GameRequestContent: not the real library; only its builder is used.
package com.facebook.share.model;

public final class GameRequestContent {
    public enum ActionType {
        SEND,
        ASKFOR,
        TURN
    }

    /**
     * Unlike the SDK's Builder, this one has no build(), so the values set here are never read.
     */
    public static class Builder {
        private String to;
        private ActionType actionType;
        private String objectId;
        private String message;

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
