#!/usr/bin/env bash
# Builds the program and starts it with the stand-ins it needs (see README): GreenMail for SMTP and
# UnboundID's in-memory LDAP directory loaded with stubs/ldap/sample.ldif. Extra arguments go to
# the program, e.g. --server.port=8081.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target
mvn -B -q dependency:copy -Dartifact=com.unboundid:unboundid-ldapsdk:7.0.3 -DoutputDirectory=target

java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.auth.disabled \
    -jar target/greenmail-standalone-1.6.15.jar > target/greenmail.log 2>&1 &
java -cp target/unboundid-ldapsdk-7.0.3.jar com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
    --baseDN dc=example,dc=com --port 33389 --additionalBindDN "cn=Directory Manager" --additionalBindPassword secret \
    --ldifFile stubs/ldap/sample.ldif > target/ldap.log 2>&1 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT

java -jar target/enterprise-app.jar --ldap.synchronization.enabled=true "$@"
