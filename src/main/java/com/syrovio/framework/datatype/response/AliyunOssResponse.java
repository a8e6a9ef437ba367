/*
 * Data holder for a credentials reply: bucket, region, directory and request id strings plus
 * nested credential and assumed-role objects, all as public fields with no accessors or checks.
 */
package com.syrovio.framework.datatype.response;

public class AliyunOssResponse extends BaseResponse {
    public String Dir;
    public String RequestId;
    public AssumedRoleUserResponse AssumedRoleUser;
    public String Region;
    public String Bucket;
    public CredentialsResponse Credentials;


    public class CredentialsResponse extends BaseResponse {
        public String AccessKeySecret;
        public String SecurityToken;
        public String Expiration;
        public String AccessKeyId;
    }


    public class AssumedRoleUserResponse extends BaseResponse {
        public String AssumedRoleId;
        public String Arn;
    }
}
