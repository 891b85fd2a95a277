-- The tables behind the EvaluationDBServices operations, with the columns the services read and write.
-- Names are quoted: the services read them as spelled here.

CREATE TABLE IF NOT EXISTS "user" (
  "ID" INT AUTO_INCREMENT PRIMARY KEY,
  "Name" VARCHAR(255),
  "EmailID" VARCHAR(255),
  "Password" VARCHAR(255),
  "RoleID" VARCHAR(100),
  "isActive" INT DEFAULT 1
);

CREATE TABLE IF NOT EXISTS "applications" (
  "ID" INT AUTO_INCREMENT PRIMARY KEY,
  "UserID" VARCHAR(100),
  "AssessmentID" VARCHAR(100),
  "EvaluatorID" VARCHAR(100),
  "RoleID" VARCHAR(100),
  "Duration" INT,
  "StartDate" DATE,
  "ApplicationStatus" VARCHAR(100),
  "ApplicantComments" VARCHAR(4000),
  "MCQScore" INT,
  "CreatedTs" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  "UpdatedTs" TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS "assessments" (
  "ID" VARCHAR(100) PRIMARY KEY,
  "AssessmentName" VARCHAR(255),
  "AssessmentInstructions" VARCHAR(4000),
  "AssessmentType" VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS "assessmentuserroles" (
  "AssessmentID" VARCHAR(100),
  "RoleID" VARCHAR(100),
  "Duration" INT
);

CREATE TABLE IF NOT EXISTS "userroles" (
  "ID" VARCHAR(100) PRIMARY KEY,
  "RoleName" VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS "app_status" (
  "ID" VARCHAR(100) PRIMARY KEY,
  "Status" VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS "chattable" (
  "ID" INT AUTO_INCREMENT PRIMARY KEY,
  "ApplicationID" VARCHAR(100),
  "UserID" VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS "messages" (
  "ID" INT AUTO_INCREMENT PRIMARY KEY,
  "ChatID" VARCHAR(100),
  "FromUser" VARCHAR(100),
  "ToUser" VARCHAR(100),
  "Message" VARCHAR(4000),
  "IsRead" INT,
  "CreatedTs" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  "UpdatedTs" TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS "rolepermissions" (
  "RoleID" VARCHAR(100),
  "PermissionID" VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS "candidateinfo" (
  "ID" INT AUTO_INCREMENT PRIMARY KEY,
  "CandidateName" VARCHAR(255),
  "EmailID" VARCHAR(255),
  "JobCategory" VARCHAR(255),
  "Status" VARCHAR(100),
  "IsActive" INT DEFAULT 1,
  "ResumeApprover" VARCHAR(255),
  "RejectedBy" VARCHAR(255),
  "ConfirmedBy" VARCHAR(255),
  "Round1Approver" VARCHAR(255),
  "Round2Approver" VARCHAR(255),
  "Round3Approver" VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS "candidate_status" (
  "ID" VARCHAR(100) PRIMARY KEY,
  "Status" VARCHAR(100)
);

-- Reference rows whose IDs the services name.
MERGE INTO "app_status" ("ID", "Status") KEY ("ID") VALUES
  ('STATUS001', 'MAPPED'),
  ('STATUS002', 'IN PROGRESS'),
  ('STATUS003', 'OVERDUE'),
  ('STATUS004', 'SUBMITTED'),
  ('STATUS005', 'APPROVED'),
  ('STATUS006', 'REJECTED');

MERGE INTO "candidate_status" ("ID", "Status") KEY ("ID") VALUES
  ('STATUS007', 'SELECTEDFORROUND1'),
  ('STATUS008', 'SELECTEDFORROUND2'),
  ('STATUS009', 'SELECTEDFORROUND3'),
  ('STATUS010', 'SELECTED'),
  ('STATUS011', 'REJECTED');

MERGE INTO "userroles" ("ID", "RoleName") KEY ("ID") VALUES
  ('PROSPECTIVE_CANDIDATE', 'Prospective Candidate');
